/*
 * Drives the uexAppStoreMgr plugin through the EngineStart harness. page.run executes either a
 * script call or a gesture line ("tap", "type", "hold", "rate" or "wait", which blocks until the
 * text appears) and returns what reached the page. pageTexts lists the texts now on screen. setUp
 * clears the plugin's static singletons, lists and semaphore permits, and deletes its databases
 * and files before starting the page, so no test sees another's state; tearDown stops page.server.
 * run joins several lines' outputs, and callback pulls the argument out of a callback call.
 */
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
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;

import start.EngineStart;

/** The uexAppStoreMgr plugin's jobs, as a page and its user do them, against the replacement app-store server. */
@RunWith(RobolectricTestRunner.class)
public class EUExAppStoreMgrTest {
    /**
     * The %s slot is filled by String.format with FRAME, with "" or with extra members. Each
     * filling starts with a comma, so it adds members to the options object.
     */
    static final String OPEN = "uexAppStoreMgr.open({\"host\":\"${appStoreServer}\",\"userInfo\":{\"tenantAccount\":\"acme\","
            + "\"domainName\":\"acme.example\",\"loginName\":\"zhangsan\"}%s})";
    /**
     * Only tests that need the app list on screen pass this frame. Tests that only call the script
     * API pass "".
     */
    static final String FRAME = ",\"viewFrameConfig\":{\"appListViewFrame\":{\"x\":\"0\",\"y\":\"0\",\"width\":\"720\",\"height\":\"1600\"}}";

    /**
     * Loads the weather widget; the later update and resume tests all refer to this appId and
     * appKey.
     */
    static final String LOAD = "uexAppStoreMgr.loadWidget({\"appId\":\"weather\",\"appKey\":\"wk1\",\"name\":\"天气\",\"appCategory\":\"AppCanWgt\"})";

    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        // a new process: the plugin's singletons start empty
        setStatic(ViewDataManager3.class, "mViewDataManager3", null);
        // Both singletons are cleared so nothing held by an earlier test's instance is reused.
        setStatic(AppDownLoadDbHelper.class, "sInstance", null);
        AppStoreMainView.APP_DOWNLOAD_LIST.clear();
        AppStoreMainView.APP_PAUSE_LIST.clear();
        setStatic(org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager.class, "mAppTaskList",
                new org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTaskList());
        // drainPermits takes every available permit and leaves the count at zero. A permit
        // released during an earlier test therefore cannot let this test pass a wait early.
        Field loaded = org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2.class.getDeclaredField("initDateSeamphore");
        loaded.setAccessible(true);
        ((java.util.concurrent.Semaphore) loaded.get(null)).drainPermits();
        // and a new install: no database, widgets or downloads of an earlier test
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.deleteDatabase("gdydappmarket.db");
        app.deleteDatabase("plugin_appstoremgr_downloader.db");
        org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.FileUtils.DeleteFile(new java.io.File(app.getFilesDir(), "widget"));
        org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.FileUtils.DeleteFile(app.getExternalFilesDir("appstore"));
        // The page starts only after the reset, so the plugin begins on the emptied state.
        page.start();
    }

    @After
    public void tearDown() {
        page.server.stop();
    }

    /**
     * Passing null as the target to Field.set writes a static field. Every field reset here is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the lines and returns all that reached the page, the views over it last. */
    private String run(String... lines) throws Exception {
        StringBuilder sent = new StringBuilder();
        for (String line : lines) {
            // Each call's list is appended in its toString form, followed by a newline. Tests then
            // search the joined text with contains.
            sent.append(page.run(line)).append('\n');
        }
        return sent.toString();
    }

    /** The argument of the last call of the page's callback. */
    private String callback(String line, String callback) throws Exception {
        // The result is copied into a new list so that the wait's output can be appended after it.
        List<String> sent = new ArrayList<String>(page.run(line));
        // The wait ends once a script containing "callback(" arrives. The last script is taken as
        // that call.
        sent.addAll(page.run("wait " + callback + "("));
        String script = sent.get(sent.size() - 1);
        int at = script.indexOf(callback + "(");
        // The text between "callback(" and the final ");}" is wrapped in brackets and parsed as a
        // JSON array, which removes the literal's quoting. For example, an argument written as "1"
        // becomes ["1"], and getString(0) returns 1 without quotes.
        return new JSONArray("[" + script.substring(at + callback.length() + 1, script.lastIndexOf(");}")) + "]").getString(0);
    }

    @Test
    public void openShowsTheUsersAppsAndTheStoreListsApps() throws Exception {
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载");
        String shown = page.pageTexts().toString();
        assertTrue(shown, shown.contains("天气, 12 次下载, 未安装, 打卡, 30 次下载, 未安装, 报销, 25 次下载, 未安装"));
        // an app of a type the store does not know is left out
        assertFalse(shown, shown.contains("旧邮箱"));
        // The ranking tab orders by downloads, 30, 25 then 12, so 打卡 comes first and 天气 last.
        run("tap 排行", "wait 打卡, 30 次下载");
        assertTrue(page.pageTexts().toString().contains("打卡, 30 次下载, 未安装, 报销, 25 次下载, 未安装, 天气"));
    }

    @Test
    public void aWidgetDownloadedFromTheListIsInstalledAndOpens() throws Exception {
        // The first 未安装 on the recommended list belongs to 天气, as the order checked in the first
        // test shows. After installing, the home page lists 天气 before 添加应用.
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载", "tap 未安装", "wait 已安装", "wait 天气, 添加应用");
        assertTrue(page.pageTexts().toString().contains("天气, 12 次下载, 已安装"));
        String sent = run("tap 天气");
        // Tapping the installed tile makes the plugin call startWidget with the appId and appKey
        // given by the server.
        assertTrue(sent, sent.contains("uexAppStoreMgr.startWidget('weather','0','wk1')"));
    }

    @Test
    public void getAppListAnswersWithTheListAndEachAppsState() throws Exception {
        page.run(String.format(OPEN, ""));
        JSONObject answer = new JSONObject(callback("uexAppStoreMgr.getAppList({\"type\":\"greatAppList\",\"opId\":\"7\"})", "cbGetAppList"));
        assertEquals("ok", answer.getString("status"));
        JSONArray apps = answer.getJSONArray("info");
        assertEquals("weather", apps.getJSONObject(0).getString("appId"));
        // In this fresh install nothing is installed yet, and the first app's state reads "0".
        assertEquals("0", apps.getJSONObject(0).getString("state"));
    }

    @Test
    public void anUnreachableServerAnswersFail() throws Exception {
        page.run(String.format(OPEN, ""));
        // The page was opened while the server was up. Stopping it now makes only the getAppList
        // request fail.
        page.server.stop();
        JSONObject answer = new JSONObject(callback("uexAppStoreMgr.getAppList({\"type\":\"rankAppList\",\"opId\":\"8\"})", "cbGetAppList"));
        assertEquals("fail", answer.getString("status"));
        assertEquals("网络不可用", answer.getString("info"));
    }

    @Test
    public void aCommentIsPostedFromTheDetailScreenAndAnEmptyOneIsRefused() throws Exception {
        // Tapping the download count opens that app's detail screen. The wait for a known comment
        // confirms that the comments tab has loaded.
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载", "tap 12 次下载", "wait 查看今天和未来三天的天气", "tap 用户评论",
                "wait 预报很准");
        assertTrue(page.pageTexts().toString().contains("赵六 3\u2605 2026-12-05 18:45\n希望加上空气质量"));
        run("tap 返回", "tap 30 次下载", "wait 上下班打卡", "tap 用户评论", "wait 发表评论", "tap 发表评论", "rate 4");
        run("tap 提交");
        // Submitting with only a rating and no text leaves just these three controls on screen,
        // and no comment is added.
        assertEquals("[返回, 发表评论, 提交]", page.pageTexts().toString());
        run("type 很实用", "tap 提交", "wait 很实用");
        // The posted comment carries the login name from OPEN and the rating from "rate 4".
        assertTrue(page.pageTexts().toString().contains("zhangsan 4\u2605"));
    }

    @Test
    public void aNativeAppIsHandedToTheInstallerAndAWebAppOpensInThePage() throws Exception {
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载", "tap 排行", "wait 打卡, 30 次下载");
        // In the ranking order 打卡 is the first 未安装, and as a native app it is handed on through a
        // VIEW intent.
        String sent = run("tap 未安装", "wait started android.intent.action.VIEW");
        assertTrue(sent, sent.contains("started android.intent.action.VIEW"));
        run("type 报销", "tap 搜索", "wait 报销, 25 次下载", "tap 未安装", "wait 报销, 添加应用", "tap 报销");
        // The web app opens inside the page, so its screen shows only the close control.
        assertEquals("[关闭]", page.pageTexts().toString());
    }

    @Test
    public void anAppIsDeletedInDeleteMode() throws Exception {
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载", "tap 未安装", "wait 天气, 添加应用", "hold 天气");
        // Holding a tile enters delete mode, with 完成 first and a 删除 control after the app.
        assertTrue(page.pageTexts().toString().contains("完成, 天气, 删除"));
        run("tap 删除", "tap 完成");
        // After deletion the store lists 天气 as 未安装 again.
        assertTrue(page.pageTexts().toString().contains("添加应用, 推荐, 排行, 分类, 搜索, 天气, 12 次下载, 未安装"));
    }

    @Test
    public void getAppVersionInfoAndGetAppDetailAnswerFromTheServer() throws Exception {
        page.run(String.format(OPEN, ""));
        JSONObject version = new JSONObject(callback("uexAppStoreMgr.getAppVersionInfo({\"appId\":\"weather\"})", "cbGetAppVersionInfo"));
        assertEquals("1.0.0", version.getJSONObject("info").getString("version"));
        JSONObject detail = new JSONObject(callback("uexAppStoreMgr.getAppDetail({\"appId\":\"expense\"})", "cbGetAppDetail"));
        assertEquals("报销", detail.getJSONObject("appDetail").getString("name"));
        // expense is not installed in this test, so its detail state is "0".
        assertEquals("0", detail.getJSONObject("appDetail").getString("state"));
    }

    @Test
    public void aWidgetIsLoadedThenItsUpdateIsOfferedAndTaken() throws Exception {
        page.run(String.format(OPEN, ""));
        String sent = run(LOAD, "wait cbLoadWidget(1");
        // The wait ends on code 1, but the joined output must also have carried the earlier code-6
        // call.
        assertTrue(sent, sent.contains("cbLoadWidget(6,") && sent.contains("cbLoadWidget(1,"));
        run("uexAppStoreMgr.checkUpdate({\"appId\":\"weather\"})", "wait cbCheckUpdate");
        // the EMM plugin hears that the update was taken
        final List<String> acks = new ArrayList<String>();
        // The receiver is registered before the upgrade is tapped. LocalBroadcastManager delivers
        // only to receivers registered when the broadcast is sent.
        android.support.v4.content.LocalBroadcastManager.getInstance(page.host).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                acks.add(intent.getStringExtra("appId") + " " + intent.getStringExtra("type"));
            }
        }, new android.content.IntentFilter("org.sytavik.emm.widgetupdate.event.ack.action"));
        sent = run("tap 升级", "wait cbLoadWidget(2");
        assertEquals("[weather doUpdateWithConfirm]", acks.toString());
        // installVersion appears with escaped quotes because that JSON is nested inside a string
        // argument of the script.
        assertTrue(sent, sent.contains("cbToFinishWidget(\"weather\")") && sent.contains("\\\"installVersion\\\":\\\"1.1.0\\\""));
        // the update is installed: nothing newer is offered
        assertEquals("1", callback("uexAppStoreMgr.checkUpdate({\"appId\":\"weather\"})", "cbCheckUpdate"));
    }

    @Test
    public void aForcedUpdateFromTheEmmStartReportThatIsDeclinedClosesTheApp() throws Exception {
        page.run(String.format(OPEN, ""));
        run(LOAD, "wait cbLoadWidget(1");
        android.content.Intent offer = new android.content.Intent("org.sytavik.emm.widgetupdate.event.action");
        offer.putExtra("updateAppId", "weather");
        // The offer requires confirmation and forces the update, so declining it means leaving the
        // app.
        offer.putExtra("updateInfo", "{\"newAppUrl\":\"" + page.server.getAppStoreServerUrl()
                + "/appstore/download/weather-1.1.0.zip\",\"version\":\"1.1.0\",\"needConfirm\":true,\"forceUpdate\":true,\"strategyId\":\"s1\"}");
        // Setting the package limits the broadcast to receivers in the host app.
        offer.setPackage(page.host.getPackageName());
        page.host.sendBroadcast(offer);
        run("wait 退出应用");
        // Tapping the exit choice declines the forced update, and the widget is finished.
        String sent = run("tap 退出应用");
        assertTrue(sent, sent.contains("cbToFinishWidget(\"weather\")"));
        // the declined gray release is given back: the server offers it no more
        assertEquals("1", callback("uexAppStoreMgr.checkUpdate({\"appId\":\"weather\"})", "cbCheckUpdate"));
    }

    @Test
    public void aDownloadThatStoppedGoesOnWhereItStopped() throws Exception {
        page.run(String.format(OPEN, ""));
        // the first 40 bytes of the widget's package came before the download stopped
        String url = page.server.getAppStoreServerUrl() + "/appstore/download/weather-1.0.0.zip";
        // The full package is fetched straight from the server, so the partial file holds exactly
        // its first bytes.
        byte[] whole = download(url);
        java.io.File part = new java.io.File(page.host.getExternalFilesDir("appstore"), "weather.zip");
        part.getParentFile().mkdirs();
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(whole, 40));
        // The saved task records 40 of whole.length bytes as done and points at the partial file,
        // so LOAD continues from byte 40.
        org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownLoadDb.saveTask(page.host, url, 40, whole.length, part.getPath(), "upgrade");
        String sent = run(LOAD, "wait cbLoadWidget(1");
        assertTrue(sent, sent.contains("cbLoadWidget(1,"));
        // config.xml exists only once the resumed package has been unpacked into the widget
        // directory.
        assertTrue(new java.io.File(page.host.getFilesDir(), "widget/apps/weather/config.xml").exists());
    }

    private static byte[] download(String url) throws Exception {
        java.io.InputStream in = new java.net.URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop. With a 4096-byte buffer
        // it never returns 0 before that.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aTileIsPutOnTheHomePageFromTheTileManagerAndRemoved() throws Exception {
        // The first open without a frame lets LOAD run. The second, with a frame, shows the home
        // page. In the tile manager 天气 is picked and its 今日天气 tile held, and after closing the
        // manager that tile leads the home page.
        run(String.format(OPEN, ""), LOAD, "wait cbLoadWidget(1", String.format(OPEN, FRAME), "uexAppStoreMgr.openMoreTiles()", "wait 天气", "tap 天气",
                "hold 今日天气", "uexAppStoreMgr.closeMoreTiles()");
        assertTrue(page.pageTexts().toString().startsWith("[今日天气, "));
        // Hold, delete, then 完成 removes the tile from the home page.
        run("hold 今日天气", "tap 删除", "tap 完成");
        assertFalse(page.pageTexts().toString().contains("今日天气"));
    }

    @Test
    public void theTileManagerOffersNoDeleteWhileTheHomePageIsInDeleteMode() throws Exception {
        run(String.format(OPEN, ""), LOAD, "wait cbLoadWidget(1", String.format(OPEN, FRAME), "uexAppStoreMgr.openMoreTiles()", "wait 天气", "tap 天气",
                "hold 今日天气", "uexAppStoreMgr.closeMoreTiles()", "hold 今日天气");
        // The home page is left in delete mode, with 完成 first and a 删除 control after the tile.
        assertTrue(page.pageTexts().toString().startsWith("[完成, 今日天气, 删除, "));
        // the tile manager has no home page to take a tile off
        run("uexAppStoreMgr.openMoreTiles()", "wait 天气", "tap 天气");
        // Only the app name and its tile are listed, with no 删除 control.
        assertEquals("[天气, 今日天气]", page.pageTexts().toString());
    }

    @Test
    public void aSearchAndACategoryListTheirApps() throws Exception {
        // The search term "打" matches only 打卡.
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 次下载", "type 打", "tap 搜索", "wait 搜索, 打卡");
        assertTrue(page.pageTexts().toString().endsWith("搜索, 打卡, 30 次下载, 未安装]"));
        run("tap 分类", "wait 工具");
        run("tap 工具", "wait 天气");
        assertEquals("CategoryAppListActivity", page.screen.getClass().getSimpleName());
        android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) page.screen.findViewById(android.R.id.content)).getChildAt(0);
        // The ListView is the second child of the root view under the content frame. The 工具
        // category holds one app.
        android.widget.ListView apps = (android.widget.ListView) screen.getChildAt(1);
        assertEquals(1, apps.getAdapter().getCount());
    }

    @Test
    public void otherAppsAskTheProviderForTheUserTheTokenAndToStartAnApp() throws Exception {
        page.run(String.format(OPEN, ""));
        android.content.ContentResolver resolver = page.host.getContentResolver();
        // This registers the provider under the authority that the content URI below uses.
        org.robolectric.Robolectric.setupContentProvider(org.sytavik.wbpalmstar.plugin.uexappstoremgr.contantprovider.ContainerOpenAPI.class,
                "com.android.gdmcc.service");
        android.net.Uri uri = android.net.Uri.parse("content://com.android.gdmcc.service");
        // The "user" call answers with JSON whose userName is the loginName given in OPEN.
        assertEquals("zhangsan", new JSONObject(resolver.call(uri, "user", null, null).getString("result")).getString("userName"));
        // commit writes synchronously, so the token call sees TGT-1 at once.
        page.host.getSharedPreferences("mamStatus", 0).edit().putString("tgt", "TGT-1").commit();
        assertEquals("TGT-1", resolver.call(uri, "token", null, null).getString("result"));
        // the native app is installed and in the user's apps: it is started with the extras
        installClockInApp();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("page", "today");
        // The last of the &-separated fields, clockin, is the app id installClockInApp stored. The
        // bundle's extras are passed to the started activity.
        assertEquals("success", resolver.call(uri, "startApp", "c1&zhangsan&clockin", extras).getString("result"));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.map.MAIN", started.getAction());
        assertEquals("today", started.getStringExtra("page"));
    }

    @Test
    public void anotherAppStartsAnAppWithoutExtras() throws Exception {
        page.run(String.format(OPEN, ""));
        org.robolectric.Robolectric.setupContentProvider(org.sytavik.wbpalmstar.plugin.uexappstoremgr.contantprovider.ContainerOpenAPI.class,
                "com.android.gdmcc.service");
        installClockInApp();
        android.net.Uri uri = android.net.Uri.parse("content://com.android.gdmcc.service");
        // A null extras bundle is accepted, and the app is still started.
        assertEquals("success", page.host.getContentResolver().call(uri, "startApp", "c1&zhangsan&clockin", null).getString("result"));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.map.MAIN", started.getAction());
    }

    @Test
    public void theUpdateOfAnInstalledNativeAppIsDownloadedFromTheStoreList() throws Exception {
        page.run(String.format(OPEN, ""));
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.clockin";
        // The shadow package manager now reports com.example.clockin as installed.
        org.robolectric.Shadows.shadowOf(page.host.getPackageManager()).installPackage(info);
        // the user's clockin is installed and the store has a newer one
        org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean clockin = new org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean();
        clockin.setAppId("clockin");
        clockin.setAppName("打卡");
        clockin.setType(2);
        clockin.setPackageName("com.example.clockin");
        clockin.setDownloadUrl(page.server.getAppStoreServerUrl() + "/appstore/download/clockin-2.0.1.apk");
        clockin.setState(AppStoreConstant.STATE_INSTALLED);
        // The installed state together with this upgrade flag makes the store list show 待更新 for
        // 打卡.
        clockin.setNewApp(AppStoreConstant.NEW_APP_STATUS_HAS_UPGRAD);
        new org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao(page.host).addAppBean("app_list", clockin);
        Thread.sleep(500);
        // The wait succeeds only once 打卡 shows 30 downloads and the 待更新 state.
        run(String.format(OPEN, FRAME), "tap 添加应用", "wait 打卡, 30 次下载, 待更新");
        String sent = run("tap 待更新", "wait started android.intent.action.VIEW");
        assertTrue(sent, sent.contains("started android.intent.action.VIEW"));
    }

    @Test
    public void autoDownloadInstallsTheStoresAppsOnceTheListHasLoaded() throws Exception {
        // The auto-download option is appended after FRAME, so both land in the %s slot of the
        // same options object.
        String open = String.format(OPEN, FRAME + ",\"autoDownloadAppOption\":{\"isAutoDownloadApp\":true}");
        // No install is tapped here. The VIEW start and 天气 becoming 已安装 come from auto download
        // after the list loads.
        String sent = run(open, "tap 添加应用", "wait started android.intent.action.VIEW", "wait 天气, 12 次下载, 已安装");
        assertTrue(sent, sent.contains("started android.intent.action.VIEW"));
        assertTrue(page.pageTexts().toString().contains("天气, 12 次下载, 已安装"));
    }

    /** The native app com.example.clockin is installed and in the user's apps. */
    private void installClockInApp() throws InterruptedException {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.clockin";
        org.robolectric.Shadows.shadowOf(page.host.getPackageManager()).installPackage(info);
        org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean clockin = new org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean();
        clockin.setAppId("clockin");
        clockin.setType(2);
        clockin.setPackageName("com.example.clockin");
        new org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao(page.host).addAppBean("app_list", clockin);
        Thread.sleep(500);
    }
}
