package start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.WWidgetDataParser;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The engine's calls of the analytics library (uexdataanalysis), which the engine makes and
 * nothing in the tree does, for the start's lines {@code engine.<call>(args)}:
 * {@code pageStart()} (the page's start: its widget's analysis info, the agent's init, the host
 * pointed at the replacement server, the widget's startup), {@code windowOpen(name)} and
 * {@code windowClose(name)} (page views), {@code appPause()} and {@code appResume()},
 * {@code setEvent(id, params)}, {@code beginEvent(id, key, params)} and {@code endEvent(id, key)}.
 * After each call it prints the reports the server received.
 */
public class EngineAnalytics {
    private AnalyticsAgent agent;
    /** The windows open, the top one last. */
    private final LinkedList<String> windows = new LinkedList<String>();
    private int printed;

    public List<String> run(EngineStart start, String line) throws Exception {
        String call = line.substring(0, line.indexOf('('));
        JSONArray args = new JSONArray("[" + line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')) + "]");
        if (call.equals("pageStart")) {
            WWidgetData widget = start.view.getRootWidget();
            agent = AnalyticsAgent.getInstance(widget.m_appId)
                    .init(WWidgetDataParser.parseNewInstance(start.host, widget), start.host);
            agent.setHost(start.server.getAnalyticsServerUrl());
            agent.widgetStartup();
        } else if (call.equals("windowOpen")) {
            agent.setStartView(windows.peekLast(), args.getString(0), 0, 0);
            windows.add(args.getString(0));
        } else if (call.equals("windowClose")) {
            windows.remove(args.getString(0));
            agent.setEndView(args.getString(0), 0, 0);
            agent.setStartView(args.getString(0), windows.peekLast(), 0, 0);
        } else if (call.equals("appPause")) {
            agent.setAppBecomeBackground();
        } else if (call.equals("appResume")) {
            agent.setAppBecomeActive();
        } else if (call.equals("setEvent")) {
            agent.setEvent(args.getString(0), params(args.optJSONObject(1)));
        } else if (call.equals("beginEvent")) {
            agent.beginEvent(args.getString(0), args.getString(1), params(args.optJSONObject(2)));
        } else if (call.equals("endEvent")) {
            agent.endEvent(args.getString(0), args.getString(1));
        }
        return received(start);
    }

    private static Map<String, String> params(JSONObject json) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /** Waits until the uploads stop (200 ms without a new report, 5 s at most) and prints the new reports. */
    private List<String> received(EngineStart start) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        int count = -1;
        while (count != start.server.analytics().received().size() && System.currentTimeMillis() < end) {
            count = start.server.analytics().received().size();
            Thread.sleep(200);
        }
        List<String> lines = new ArrayList<String>();
        List<com.google.gson.JsonObject> reports = start.server.analytics().received();
        for (; printed < reports.size(); printed++) {
            lines.add("server received: " + reports.get(printed));
            System.out.println("  " + lines.get(lines.size() - 1));
        }
        return lines;
    }
}
