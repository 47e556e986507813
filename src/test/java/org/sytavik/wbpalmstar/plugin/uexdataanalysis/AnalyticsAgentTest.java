/*
 * Drives the analytics library through engine lines (page start, pause and resume, window open and
 * close, custom and timed events) and inspects the JSON reports the page's server received.
 * Uploads arrive asynchronously, so logs polls the server's received list until enough entries
 * under a key are there or five seconds pass. newProcess clears the "main" agent, empties the
 * library's static instance map and resets sMainAppId, so each test, and the restart inside the
 * first test, begins as a fresh process would. Tests pass a report index taken before an action,
 * so that only reports uploaded after it are read.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics.AnalyticsOptions;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import base.CrashHandler;
import start.EngineStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The analytics library as the engine calls it, reporting to the replacement analytics server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own page and server.
     */
    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        // Resets the library before the page starts, so the agent the start creates is a new one
        // rather than one left by an earlier test.
        newProcess();
        page.start();
    }

    @After
    public void tearDown() {
        AnalyticsAgent.getInstance("main").clear();
        page.server.stop();
    }

    /** The library's singletons start empty, as in a new process. */
    private static void newProcess() throws Exception {
        // Clears the agent currently under "main" before the map is emptied, because once the map
        // is empty, getInstance would no longer reach that agent.
        AnalyticsAgent.getInstance("main").clear();
        // sInstances is private, so reflection is used to clear the map that getInstance draws
        // from.
        Field agents = AnalyticsAgent.class.getDeclaredField("sInstances");
        agents.setAccessible(true);
        ((Map<?, ?>) agents.get(null)).clear();
        AnalyticsAgent.sMainAppId = null;
    }

    /** The entries under this key of the reports received from the index on, waiting for them (5 s at most). */
    private List<JsonObject> logs(int from, String key, int count) throws Exception {
        // Rebuilt from scratch on each pass, because reports keep arriving and adding to the old
        // list would count earlier entries twice.
        List<JsonObject> logs = new ArrayList<JsonObject>();
        // Stops once count entries are found or five seconds have passed, sleeping 50 ms between
        // passes. It can return more than count entries (for example 3 from one report when 1 was
        // asked for) or fewer after the timeout, which callers then check.
        for (long end = System.currentTimeMillis() + 5000; logs.size() < count && System.currentTimeMillis() < end; Thread.sleep(50)) {
            logs.clear();
            List<JsonObject> reports = page.server.analytics().received();
            // Reports with an index below from were received before the action under test and are
            // skipped.
            for (int i = from; i < reports.size(); i++) {
                for (JsonElement log : reports.get(i).getAsJsonArray(key)) {
                    logs.add(log.getAsJsonObject());
                }
            }
        }
        return logs;
    }

    @Test
    public void startQueuesAndUploadsStartupUsageAndErrorEventsWithTheAppsFields() throws Exception {
        page.run("engine.pageStart()");
        page.run("engine.appPause()");
        // The crash info is saved during the first process and should be uploaded by the next
        // start as an error log.
        CrashHandler.getInstance().saveCrashInfo(new IllegalStateException("boom"));
        newProcess();
        // Only reports received after the simulated restart are read: the startup, the usage from
        // the earlier pause, and the error containing "boom".
        int before = page.server.analytics().received().size();
        page.run("engine.pageStart()");

        JsonObject startup = logs(before, "appStartupLogs", 1).get(0);
        assertEquals("android " + android.os.Build.VERSION.RELEASE, startup.get("osType").getAsString());
        assertTrue(logs(before, "appUsageLogs", 1).get(0).has("singleUseDurationSecs"));
        assertTrue(logs(before, "appErrorLogs", 1).get(0).get("errorDetail").getAsString().contains("boom"));
        // The first report after the restart carries the app-level fields: appId "main", version
        // and channel from the root widget, the page's ANDROID_ID and platform "android".
        JsonObject report = page.server.analytics().received().get(before);
        assertEquals("main", report.get("appId").getAsString());
        WWidgetData widget = page.view.getRootWidget();
        assertEquals(widget.m_ver, report.get("appVersion").getAsString());
        assertEquals(widget.m_channelCode, report.get("appChannel").getAsString());
        assertEquals(EngineStart.ANDROID_ID, report.get("deviceId").getAsString());
        assertEquals("android", report.get("appPlatform").getAsString());
    }

    @Test
    public void pageViewsCarryVisitIndexNextPageAndStayTime() throws Exception {
        page.run("engine.pageStart()");
        page.run("engine.windowOpen(\"index\")");
        page.run("engine.windowOpen(\"news\")");
        // Waits a little over a second, so the news page's stay time counts at least one whole
        // second.
        Thread.sleep(1100);
        page.run("engine.windowClose(\"news\")");

        // a page is sent again as it changes; its last state counts
        Map<Integer, JsonObject> pages = new java.util.HashMap<Integer, JsonObject>();
        // Waits until visit 2 exists and visit 1 has its nextPage; because && short-circuits,
        // get(1) is only read once key 2 is present.
        for (long end = System.currentTimeMillis() + 5000; !(pages.containsKey(2) && pages.get(1).has("nextPage"))
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (JsonObject log : logs(0, "appPageLogs", 1)) {
                pages.put(log.get("visitIndex").getAsInt(), log);
            }
        }
        // Visits: 0 is index, followed by news; 1 is news, which closing returns to index; 2 is
        // index again.
        assertEquals("index news", pages.get(0).get("pageId").getAsString() + " " + pages.get(0).get("nextPage").getAsString());
        assertEquals("news index", pages.get(1).get("pageId").getAsString() + " " + pages.get(1).get("nextPage").getAsString());
        assertTrue(pages.get(1).get("stayDurationSecs").getAsLong() >= 1);
        assertEquals("index", pages.get(2).get("pageId").getAsString());
    }

    @Test
    public void customAndTimedEventsCarryTheirParametersAndDuration() throws Exception {
        page.run("engine.pageStart()");
        page.run("engine.setEvent(\"share\", {\"channel\":\"mail\"})");
        page.run("engine.beginEvent(\"video\", \"v1\", {\"title\":\"intro\"})");
        // Keeps the timed event open a little over a second, so its duration is at least 1.
        Thread.sleep(1100);
        page.run("engine.endEvent(\"video\", \"v1\")");
        // The second endEvent for the same id and label is expected to add no entry, so exactly
        // two events are counted.
        page.run("engine.endEvent(\"video\", \"v1\")");

        List<JsonObject> events = logs(0, "appEventLogs", 2);
        assertEquals(2, events.size());
        assertEquals("share", events.get(0).get("eventId").getAsString());
        assertEquals("mail", events.get(0).getAsJsonObject("paramKeyValueMap").get("channel").getAsString());
        assertEquals("video", events.get(1).get("eventId").getAsString());
        assertEquals("intro", events.get(1).getAsJsonObject("paramKeyValueMap").get("title").getAsString());
        assertTrue(events.get(1).get("eventDurationSecs").getAsLong() >= 1);
    }

    @Test
    public void sessionRestartsOnlyAfterTheSessionIntervalInTheBackground() throws Exception {
        page.run("engine.pageStart()");
        // An anonymous AnalyticsOptions sets the session interval to 0 on the main agent after the
        // page has started.
        AnalyticsAgent.getInstance("main").setAnalyticsOptions(new AnalyticsOptions() {
            @Override
            public long getSessionInterval() {
                return 0;
            }
        });
        assertEquals(1, logs(0, "appStartupLogs", 1).size());
        page.run("engine.appPause()");
        // A pause followed at once by a resume keeps the session: asking for 2 makes logs wait its
        // full five seconds and still find one startup.
        page.run("engine.appResume()");
        assertEquals(1, logs(0, "appStartupLogs", 2).size());

        page.run("engine.appPause()");
        // A background stay of over a second, with the interval at 0, starts a new session and a
        // second startup log.
        Thread.sleep(1100);
        page.run("engine.appResume()");
        assertEquals(2, logs(0, "appStartupLogs", 2).size());
        assertTrue(logs(0, "appUsageLogs", 1).get(0).get("singleUseDurationSecs").getAsLong() >= 0);
    }

    @Test
    public void failedUploadKeepsTheEventsAndTheNextUploadSendsThem() throws Exception {
        page.run("engine.pageStart()");
        AnalyticsAgent agent = AnalyticsAgent.getInstance("main");
        // Points uploads at a path the server does not answer, so the "lost" event's upload fails.
        agent.setHost(page.server.getAnalyticsServerUrl() + "/gone");
        agent.setEvent("lost", null);
        // Gives the failing upload time to finish before the report count is taken.
        Thread.sleep(500);
        int before = page.server.analytics().received().size();
        // With the host restored, the next upload is expected to carry the kept "lost" event
        // first, then "next".
        agent.setHost(page.server.getAnalyticsServerUrl());
        agent.setEvent("next", null);

        List<JsonObject> events = logs(before, "appEventLogs", 2);
        assertEquals("lost", events.get(0).get("eventId").getAsString());
        assertEquals("next", events.get(1).get("eventId").getAsString());
    }
}
