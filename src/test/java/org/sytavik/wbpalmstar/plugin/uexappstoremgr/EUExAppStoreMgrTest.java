package org.sytavik.wbpalmstar.plugin.uexappstoremgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownLoadDbHelper;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager3;

import start.EngineStart;

/** The uexAppStoreMgr plugin's jobs, as a page and its user do them, against the replacement app-store server. */
@RunWith(RobolectricTestRunner.class)
public class EUExAppStoreMgrTest {
    static final String OPEN = "uexAppStoreMgr.open({\"host\":\"${appStoreServer}\",\"userInfo\":{\"tenantAccount\":\"acme\","
            + "\"domainName\":\"acme.example\",\"loginName\":\"zhangsan\"}%s})";
    static final String FRAME = ",\"viewFrameConfig\":{\"appListViewFrame\":{\"x\":\"0\",\"y\":\"0\",\"width\":\"720\",\"height\":\"1600\"}}";

    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        // a new process: the plugin's singletons start empty
        setStatic(ViewDataManager3.class, "mViewDataManager3", null);
        setStatic(AppDownLoadDbHelper.class, "sInstance", null);
        AppStoreMainView.APP_DOWNLOAD_LIST.clear();
        page.start();
    }

    @After
    public void tearDown() {
        page.server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the lines and returns all that reached the page, the views over it last. */
    private String run(String... lines) throws Exception {
        StringBuilder sent = new StringBuilder();
        for (String line : lines) {
            sent.append(page.run(line)).append('\n');
        }
        return sent.toString();
    }

    /** The argument of the last call of the page's callback. */
    private String callback(String line, String callback) throws Exception {
        List<String> sent = new ArrayList<String>(page.run(line));
        sent.addAll(page.run("wait " + callback + "("));
        String script = sent.get(sent.size() - 1);
        int at = script.indexOf(callback + "(");
        return new JSONArray("[" + script.substring(at + callback.length() + 1, script.lastIndexOf(");}")) + "]").getString(0);
    }

    @Test
    public void openShowsTheUsersAppsAndTheStoreListsApps() throws Exception {
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载");
        String shown = page.pageTexts().toString();
        assertTrue(shown, shown.contains("天气, 12 次下载, 未安装, 打卡, 30 次下载, 未安装, 报销, 25 次下载, 未安装"));
        // an app of a type the store does not know is left out
        assertFalse(shown, shown.contains("旧邮箱"));
        run("tap 排行", "wait 打卡, 30 次下载");
        assertTrue(page.pageTexts().toString().contains("打卡, 30 次下载, 未安装, 报销, 25 次下载, 未安装, 天气"));
    }

    @Test
    public void aWidgetDownloadedFromTheListIsInstalledAndOpens() throws Exception {
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载", "tap 未安装", "wait 已安装", "wait 天气, 添加应用");
        assertTrue(page.pageTexts().toString().contains("天气, 12 次下载, 已安装"));
        String sent = run("tap 天气");
        assertTrue(sent, sent.contains("uexAppStoreMgr.startWidget('weather','0','wk1')"));
    }

    @Test
    public void getAppListAnswersWithTheListAndEachAppsState() throws Exception {
        page.run(String.format(OPEN, ""));
        JSONObject answer = new JSONObject(callback("uexAppStoreMgr.getAppList({\"type\":\"greatAppList\",\"opId\":\"7\"})", "cbGetAppList"));
        assertEquals("ok", answer.getString("status"));
        JSONArray apps = answer.getJSONArray("info");
        assertEquals("weather", apps.getJSONObject(0).getString("appId"));
        assertEquals("0", apps.getJSONObject(0).getString("state"));
    }

    @Test
    public void anUnreachableServerAnswersFail() throws Exception {
        page.run(String.format(OPEN, ""));
        page.server.stop();
        JSONObject answer = new JSONObject(callback("uexAppStoreMgr.getAppList({\"type\":\"rankAppList\",\"opId\":\"8\"})", "cbGetAppList"));
        assertEquals("fail", answer.getString("status"));
        assertEquals("网络不可用", answer.getString("info"));
    }
}
