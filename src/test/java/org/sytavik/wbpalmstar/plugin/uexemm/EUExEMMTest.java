/*
 * Runs the uexEMM plugin's JS lines on an EngineStart page against the page's EMM server, then
 * checks callback data, widget fields, shared preferences, dialogs and files. setUp resets the
 * plugin's statics by reflection (the agent's EMM, config and start listener, checkAppStatus back
 * to true, the init flag, the queued init callbacks and EMMThread's url flag), so each test starts
 * as a fresh process. call runs a line and waits for the named callback, awaitCallback strips the
 * quotes from its data, report does host, init and start report in that order, and login wraps a
 * password login. The tenant given to the start report picks the server's policy: "beta" offers an
 * upgrade, "closed" blocks the app, and "wiped" erases data.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.sytavik.wbpalmstar.engine.EngineEventListener;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import start.EngineStart;

/** The uexEMM plugin's JS jobs, as a page calls them, against the EMM server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class EUExEMMTest {
    /**
     * The ${emmServer} placeholder becomes the page server's EMM URL, as hostDeviceAndWidgetInfo
     * shows by reading the host back.
     */
    static final String HOST = "uexEMM.setEMMHost({\"EMMHost\":\"${emmServer}\"})";
    /**
     * This is the exact data of a successful report; several checks look for it as a prefix inside
     * callback scripts.
     */
    static final String OK = "{\"status\":\"ok\"}";

    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        // a new process: the plugin's singletons and statics start empty
        setField(EMMAgent.getInstance(), EMMAgent.class, "mEMM", null);
        setField(null, EMMAgent.class, "mEmmConfig", null);
        setField(null, EMMAgent.class, "mStartResultListener", null);
        // Unlike the other statics, this flag is put back to true, not cleared.
        setField(null, EMMAgent.class, "checkAppStatus", true);
        setField(null, EUExEMM.class, "isEMMInit", false);
        ((List<?>) getField(EUExEMM.class, "initCbList")).clear();
        setField(null, EMMThread.class, "urlHasInit", false);
        page.start();
    }

    @After
    public void tearDown() {
        page.server.stop();
    }

    private static void setField(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Reads static fields only, since the target passed to get is null.
     */
    private static Object getField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Calls a JS method and returns the data that reached the page's callback. */
    String call(String line, String callback) throws Exception {
        page.run(line);
        return awaitCallback(callback);
    }

    /** The data of the page's next callback, without the quotes around it. */
    String awaitCallback(String callback) throws Exception {
        // For an argument ending in 'abc') the result is abc; data with no quotes would give a bad
        // substring range.
        String argument = page.awaitCallback(callback);
        return argument.substring(argument.indexOf('\'') + 1, argument.lastIndexOf('\''));
    }

    /** The page's report with its tenant, answered by the server's policy. */
    void report(String tenant) throws Exception {
        // The start report is only answered once the host is set and init has run, so this order
        // is needed.
        page.run(HOST);
        page.run("uexEMM.initEMM()");
        assertEquals(OK, call("uexEMM.widgetStartReport({\"tenantAccount\":\"" + tenant + "\"})",
                "uexEMM.onStartReportComplete"));
    }

    /**
     * Sends only domainName and password, without loginName.
     */
    JSONObject login(String name, String password) throws Exception {
        return new JSONObject(call("uexEMM.login({\"domainName\":\"" + name + "\",\"password\":\"" + password + "\"})",
                "uexEMM.cbLogin"));
    }

    /** The sub app 2000001 as the engine hands it to a widget start. */
    static WWidgetData subApp() {
        // A sub widget as the engine would hand it over; its appId names the "saveData" + appId
        // preference files the erase tests check.
        WWidgetData sub = new WWidgetData();
        sub.m_appId = "2000001";
        sub.m_appkey = "sub-app-key";
        sub.m_ver = "1.0.0";
        sub.m_wgtType = 1;
        return sub;
    }

    /** The texts of the dialog shown last. */
    static String dialogTexts() {
        // Gives "" when no dialog has been shown, so callers can still use contains on the result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Walks the view tree depth first; each non-empty TextView, buttons included since Button
     * extends TextView, adds "[text]". A message and two buttons thus read
     * "[message][first][second]", and empty text views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).length() > 0 ? "[" + ((TextView) view).getText() + "]" : "";
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void initSendsTheCallbacksQueuedBeforeIt() throws Exception {
        // the widget's start report came before the page's init; no tenant yet
        List<String> sent = page.run("uexEMM.initEMM()");

        // The page ran no report of its own; the first two scripts from init are the queued
        // results, cbInitEMM with OK first and then onAppFirstStart.
        assertTrue(sent.toString(), sent.get(0).startsWith("uexEMM.cbInitEMM(0,0,'" + OK));
        assertTrue(sent.toString(), sent.get(1).startsWith("uexEMM.onAppFirstStart("));
    }

    @Test
    public void startReportWithATenantAppliesThePolicy() throws Exception {
        report("yunfan");

        assertEquals("yunfan", call("uexEMM.getTenantAccount()", "uexEMM.cbGetTenantAccount"));
        // updateParams returns the policy's parameters exactly as JSON text.
        assertEquals("{\"theme\":\"blue\",\"pageSize\":20}", call("uexEMM.updateParams()", "uexEMM.cbUpdateParams"));
        assertEquals("[{\"name\":\"uexCamera\"}]", call("uexEMM.getDisablePlugins()", "uexEMM.cbGetDisablePlugins"));
        // Window names with a leading ":" are son windows: "settings,:debug" gives root list
        // [settings] and son list [debug], which the widget fields below hold.
        assertEquals("settings,:debug", call("uexEMM.getDisableWindows()", "uexEMM.cbGetDisableWindows"));
        WWidgetData widget = page.view.getCurrentWidget();
        assertEquals("[uexCamera]", String.valueOf(widget.disablePluginsList));
        assertEquals("[settings]", String.valueOf(widget.disableRootWindowsList));
        assertEquals("[debug]", String.valueOf(widget.disableSonWindowsList));
        // The stored report result shows widgetStatus "1" after the policy has been applied.
        assertEquals("1", new JSONObject(call("uexEMM.getWidgetReportResult()", "uexEMM.cbGetWidgetReportResult"))
                .getString("widgetStatus"));
    }

    @Test
    public void theNextWidgetStartReportsByItself() throws Exception {
        report("yunfan");

        // Calls each engine listener's onWidgetStart with index 0, as the engine would on a later
        // start, without any JS report call from the page.
        for (EngineEventListener listener : page.listeners) {
            listener.onWidgetStart(0, page.view.getCurrentWidget(), page.host);
        }

        List<String> sent = page.run("wait uexEMM.onStartReportComplete(0,");
        // The plugin reports by itself and tells the page with the same OK data.
        assertTrue(sent.toString(), sent.toString().contains("uexEMM.onStartReportComplete(0,1,'" + OK));
    }

    @Test
    public void hostDeviceAndWidgetInfo() throws Exception {
        page.run(HOST);

        assertEquals(page.server.getEmmServerUrl(), call("uexEMM.getEMMHost()", "uexEMM.cbGetEMMHost"));
        // getDeviceId answers directly: its first script is "returned " plus the id, not a
        // callback.
        String deviceId = page.run("uexEMM.getDeviceId()").get(0);
        assertEquals("returned " + EngineStart.ANDROID_ID, deviceId);
        // The soft token is checked only for its length of 32 characters.
        assertEquals(32, call("uexEMM.getSoftToken()", "uexEMM.cbGetSoftToken").length());
        JSONObject info = new JSONObject(call("uexEMM.getWidgetInfo()", "uexEMM.cbGetWidgetInfo"));
        assertEquals(page.view.getCurrentWidget().m_appId, info.getString("appId"));
    }

    @Test
    public void loginPropertyComesFromTheServerThenFromTheCache() throws Exception {
        report("yunfan");

        // The online call also stores its result, which isGetOfflineData then returns.
        JSONObject online = new JSONObject(call("uexEMM.getLoginProperty({})", "uexEMM.cbGetLoginProperty"));
        assertEquals("ok", online.getString("status"));
        assertTrue(online.getJSONObject("info").getBoolean("allowRegister"));
        String cached = call("uexEMM.getLoginProperty({\"isGetOfflineData\":true})", "uexEMM.cbGetLoginProperty");
        // Both sides are reparsed before comparing, so only content counts.
        assertEquals(online.toString(), new JSONObject(cached).toString());
    }

    @Test
    public void aRegisteredAccountLogsInAndKeepsItsToken() throws Exception {
        report("yunfan");

        // A new account registered here can log in at once and gets back the userName given at
        // registration.
        JSONObject registered = new JSONObject(call("uexEMM.regist({\"domainName\":\"zhaoliu\",\"password\":\"zl-123456\","
                + "\"userName\":\"赵六\"})", "uexEMM.cbRegist"));
        assertEquals("ok", registered.getString("status"));
        JSONObject result = login("zhaoliu", "zl-123456");

        assertEquals("ok", result.getString("status"));
        assertEquals("赵六", result.getJSONObject("info").getString("userName"));
        String token = result.getJSONObject("info").getString("accessToken");
        // The token from the login is the one the plugin keeps, and removeAccessToken empties it
        // to "".
        assertEquals(token, call("uexEMM.getAccessToken()", "uexEMM.cbGetAccessToken"));
        page.run("uexEMM.removeAccessToken()");
        assertEquals("", call("uexEMM.getAccessToken()", "uexEMM.cbGetAccessToken"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        report("yunfan");

        JSONObject result = login("zhangsan", "zs-000000");

        // A wrong password gives status "fail", with the server's text as info.
        assertEquals("fail", result.getString("status"));
        assertEquals("用户名或密码错误", result.getString("info"));
    }

    @Test
    public void loginWhoseParameterIsNotJsonFailsInsteadOfReusingTheLastLogin() throws Exception {
        report("yunfan");
        login("zhangsan", "zs-123456");

        // A parameter that is not JSON must fail even right after a successful login, instead of
        // reusing that login's data.
        JSONObject result = new JSONObject(call("uexEMM.login(\"zhangsan\")", "uexEMM.cbLogin"));

        assertEquals("fail", result.getString("status"));
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        report("yunfan");
        login("zhangsan", "zs-123456");

        JSONObject changed = new JSONObject(call("uexEMM.changePassword({\"oldPassword\":\"zs-123456\","
                + "\"newPassword\":\"zs-654321\"})", "uexEMM.cbChangePassword"));

        assertEquals("ok", changed.getString("status"));
        // After the change the old password fails and the new one logs in.
        assertEquals("fail", login("zhangsan", "zs-123456").getString("status"));
        assertEquals("ok", login("zhangsan", "zs-654321").getString("status"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        report("yunfan");
        login("zhangsan", "zs-123456");

        // The first logout answers ret 0; a second one, with no session left, answers ret 4.
        assertEquals(0, new JSONObject(call("uexEMM.logout()", "uexEMM.cbLogout")).getInt("ret"));
        assertEquals(4, new JSONObject(call("uexEMM.logout()", "uexEMM.cbLogout")).getInt("ret"));
    }

    @Test
    public void thirdPartyIdIsBoundSignsInAndIsReleased() throws Exception {
        report("yunfan");

        // Binds a third-party id to an account, then validates it, signs in with it, and checks
        // another id with boundOtherInfo.
        JSONObject bound = new JSONObject(call("uexEMM.bindUserRelation({\"otherId\":\"wx-lisi\",\"domainName\":\"lisi\","
                + "\"password\":\"ls-123456\"})", "uexEMM.cbBindUserRelation"));
        assertEquals("d-1002", bound.getJSONObject("info").getString("domainId"));
        assertEquals(0, new JSONObject(call("uexEMM.validateBindCode({\"otherId\":\"wx-lisi\"})",
                "uexEMM.cbValidateBindCode")).getInt("ret"));
        JSONObject sso = new JSONObject(call("uexEMM.ssoLogin({\"otherId\":\"wx-lisi\"})", "uexEMM.cbSsoLogin"));
        assertEquals("李四", sso.getJSONObject("info").getString("userName"));
        assertEquals(0, new JSONObject(call("uexEMM.boundOtherInfo({\"otherId\":\"qq-lisi\"})",
                "uexEMM.cbBoundOtherInfo")).getInt("ret"));
        assertEquals("ok", new JSONObject(call("uexEMM.releaseUserRelation({\"otherId\":\"wx-lisi\"})",
                "uexEMM.cbReleaseUserRelation")).getString("status"));

        // After the release, the same id's validation answers ret 6 instead of 0.
        assertEquals(6, new JSONObject(call("uexEMM.validateBindCode({\"otherId\":\"wx-lisi\"})",
                "uexEMM.cbValidateBindCode")).getInt("ret"));
    }

    @Test
    public void verificationImageIsWritten() throws Exception {
        report("yunfan");

        JSONObject result = new JSONObject(call("uexEMM.getVerificationImage()", "uexEMM.cbGetVerificationImage"));

        assertEquals("ok", result.getString("status"));
        // The image path comes in the info object, and the file there must not be empty.
        File image = new File(result.getJSONObject("info").getString("imagePath"));
        assertTrue(image.length() > 0);
    }

    @Test
    public void gridListAndItsJwt() throws Exception {
        report("yunfan");

        JSONArray grids = new JSONObject(call("uexEMM.getGridList()", "uexEMM.cbGetGridList")).getJSONArray("info");
        // The grid's url is the server URL plus "/grid/hz", and "hz" is the jwtkey the valid check
        // uses.
        assertEquals(page.server.getEmmServerUrl() + "/grid/hz", grids.getJSONObject(0).getString("url"));
        JSONObject valid = new JSONObject(call("uexEMM.valitionJwtToken({\"jwtkey\":\"hz\",\"jwtToken\":\"jwt-hz-zhangsan-1\","
                + "\"userId\":\"d-1001\"})", "uexEMM.cbValitionJwtToken"));
        assertEquals("ok", valid.getString("status"));
        // The same token under another key ("sh") fails, so a token holds only for the key it was
        // issued with.
        JSONObject other = new JSONObject(call("uexEMM.valitionJwtToken({\"jwtkey\":\"sh\",\"jwtToken\":\"jwt-hz-zhangsan-1\","
                + "\"userId\":\"d-1001\"})", "uexEMM.cbValitionJwtToken"));
        assertEquals("fail", other.getString("status"));
    }

    @Test
    public void boundSubWidgetReportsUnderTheMainAccount() throws Exception {
        report("yunfan");
        login("zhangsan", "zs-123456");
        // Marks sub app 2000001 as bound after the main login, so its report goes out under the
        // main account.
        page.run("uexEMM.setSubWidgetIsBindDevice({\"appId\":\"2000001\",\"isBindDevice\":true})");
        WWidgetData sub = subApp();
        sub.m_indexUrl = "file:///android_asset/widget/plugin/2000001/index.html";

        for (EngineEventListener listener : page.listeners) {
            listener.onWidgetStart(1, sub, page.host);
        }

        Context app = page.host.getApplicationContext();
        // Polls up to 200 times 50 ms, about ten seconds, for the report result the sub app's
        // start writes.
        for (int i = 0; i < 200 && !app.getSharedPreferences("saveData2000001", 0).contains("reportResult"); i++) {
            Thread.sleep(50);
        }
        assertTrue(app.getSharedPreferences("saveData2000001", 0).getString("reportResult", "").contains("\"status\":\"ok\""));
    }

    @Test
    public void erasedSubAppKeepsTheOtherSubAppsData() throws Exception {
        report("yunfan");
        Context app = page.host.getApplicationContext();
        // The two preference names end alike ("2000001" and "12000001"), so an erase that matched
        // by suffix would also hit the second one.
        app.getSharedPreferences("saveData2000001", 0).edit().putString("note", "a").commit();
        app.getSharedPreferences("saveData12000001", 0).edit().putString("note", "b").commit();
        // the device's tenant is now the one whose policy erases data
        EMMUtils.saveTenantAccount(app, "wiped", false);
        WWidgetData sub = subApp();

        for (EngineEventListener listener : page.listeners) {
            listener.onWidgetStart(1, sub, page.host);
        }

        // the erase flag is written after the whole erase; a flag left by an earlier start is not enough
        for (int i = 0; i < 200 && (app.getSharedPreferences("saveData2000001", 0).contains("note")
                || !"true".equals(app.getSharedPreferences("app", 0).getString("erased_data_flg", ""))); i++) {
            Thread.sleep(50);
        }
        // Only the started sub app's preferences lose their data; the other sub app's note
        // survives.
        assertFalse(app.getSharedPreferences("saveData2000001", 0).contains("note"));
        assertEquals("b", app.getSharedPreferences("saveData12000001", 0).getString("note", ""));
    }

    @Test
    public void subAppOnADeviceWithoutAnIdIsErasedOnce() throws Exception {
        report("yunfan");
        Context app = page.host.getApplicationContext();
        // Clears the device's ANDROID_ID before both starts.
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, null);
        EMMUtils.saveTenantAccount(app, "wiped", false);
        WWidgetData sub = subApp();

        for (int start = 0; start < 2; start++) {
            // Each start refills the note and removes the erase flag, so the wait below sees a
            // flag that this start wrote.
            app.getSharedPreferences("saveData2000001", 0).edit().putString("note", "a").commit();
            app.getSharedPreferences("app", 0).edit().remove("erased_data_flg").commit();
            for (EngineEventListener listener : page.listeners) {
                listener.onWidgetStart(1, sub, page.host);
            }
            // Waits up to about ten seconds for the flag.
            for (int i = 0; i < 200 && !app.getSharedPreferences("app", 0).contains("erased_data_flg"); i++) {
                Thread.sleep(50);
            }
        }

        // the server wipes a device once: the second start finds the data in place
        assertEquals("a", app.getSharedPreferences("saveData2000001", 0).getString("note", ""));
    }

    @Test
    public void filesStayAsTheyAreWithoutTheHiddenKey() throws Exception {
        File file = new File(page.host.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "memo".getBytes("UTF-8"));

        // Both jobs answer with empty data; the file itself is not checked.
        assertEquals("", call("uexEMM.fileEncrypt(\"" + file + "\")", "uexEMM.cbFileEncrypt"));
        assertEquals("", call("uexEMM.fileDecrypt(\"" + file + "\",\"" + file + "\")", "uexEMM.cbFileDecrypt"));
    }

    @Test
    public void eventsAreEmm3OnlyAndAnswerWithAnError() throws Exception {
        for (String line : new String[] {"uexEMM.setEvent(\"e1\",\"l\")", "uexEMM.beginEvent(\"e1\",\"l\")", "uexEMM.endEvent(\"e1\",\"l\")"}) {
            // Each event line is answered through onError with type 1.
            assertEquals(1, new JSONObject(call(line, "uexEMM.onError")).getInt("type"));
        }
    }

    @Test
    public void offeredUpgradeIsDownloadedAndInstalled() throws Exception {
        page.run(HOST);
        page.run("uexEMM.initEMM()");
        page.run("uexEMM.widgetStartReport({\"tenantAccount\":\"beta\"})");
        // Waits until the upgrade dialog shows its button text before tapping it.
        page.run("wait 立即更新");

        page.run("tap 立即更新");
        // Waits until the download is reported as finished.
        List<String> downloaded = page.run("wait 下载完成");

        // the downloaded package goes to the installer
        assertTrue(downloaded.toString(), downloaded.contains("started " + Intent.ACTION_VIEW));
        // The second button dismisses the upgrade dialog, after which the start report completes
        // with OK.
        page.run("tap 稍后更新");
        List<String> sent = page.run("wait uexEMM.onStartReportComplete(");
        assertTrue(sent.toString(), sent.toString().contains("uexEMM.onStartReportComplete(1,1,'" + OK));
    }

    @Test
    public void declinedUpgradeLetsThePageGoOn() throws Exception {
        page.run(HOST);
        page.run("uexEMM.initEMM()");
        page.run("uexEMM.widgetStartReport({\"tenantAccount\":\"beta\"})");

        // The decline button is tapped only after it appears, and the report then completes as if
        // no upgrade had been offered.
        page.run("wait 以后再说");
        page.run("tap 以后再说");

        List<String> sent = page.run("wait uexEMM.onStartReportComplete(");
        assertTrue(sent.toString(), sent.toString().contains("uexEMM.onStartReportComplete(1,1,'" + OK));
    }

    @Test
    public void networkFailureReachesThePage() throws Exception {
        report("yunfan");
        // With the server stopped after the report, the login gets the network failure text as its
        // info.
        page.server.stop();

        JSONObject result = login("zhangsan", "zs-123456");

        assertEquals("fail", result.getString("status"));
        assertEquals("网络连接失败", result.getString("info"));
    }

    @Test
    public void offlineLoginAnswersWithTheStoredResult() throws Exception {
        // the packager's hidden appstatus turns offline login on
        EMMAgent.getAppStatus().isOfflineLogin = true;
        // The flag is set before the report, so it is in place for both logins.
        report("yunfan");
        JSONObject online = login("zhangsan", "zs-123456");
        // the device loses its network
        ConnectivityManager connectivity = (ConnectivityManager) page.host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed active network is WiFi in state DISCONNECTED, so the next login cannot
        // reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        JSONObject offline = login("zhangsan", "zs-123456");

        assertEquals("true", offline.getString("isOfflineLogin"));
        // The offline answer repeats the stored online result, with the same access token.
        assertEquals(online.getJSONObject("info").getString("accessToken"), offline.getJSONObject("info").getString("accessToken"));
        // Offline login still checks the password: a wrong one fails.
        assertEquals("fail", login("zhangsan", "zs-000000").getString("status"));
    }

    @Test
    public void blockedAppShowsTheServersExitMessage() throws Exception {
        page.run(HOST);
        page.run("uexEMM.initEMM()");

        page.run("uexEMM.widgetStartReport({\"tenantAccount\":\"closed\"})");
        page.run("wait uexEMM.onStartReportComplete(");

        // the server's hint without its address, which the second button opens
        assertTrue(dialogTexts(), dialogTexts().contains("[本应用已停用，请改用新版 ][前往新版本][退出应用]"));
    }

    @Test
    public void erasedDataIsGoneAndTheAppEnds() throws Exception {
        // A file under the files dir that the erase is expected to remove.
        File data = new File(page.host.getFilesDir(), "widget/cache.txt");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "cache".getBytes("UTF-8"));
        page.run(HOST);
        page.run("uexEMM.initEMM()");

        page.run("uexEMM.widgetStartReport({\"tenantAccount\":\"wiped\"})");
        // The wait gives the erase and its dialog time to run before the checks.
        page.run("wait nothing");

        // the erase notice was shown, then the app ended
        assertTrue(dialogTexts(), dialogTexts().contains("应用数据已被管理员清除"));
        assertFalse(data.exists());
    }

    @Test
    public void eachFinishedViewGoesIntoTheReport() throws Exception {
        // Both view lists are static, so they are cleared first to hold only this test's views.
        AnalyticsAgent.startViewList.clear();
        AnalyticsAgent.endViewList.clear();
        for (EngineEventListener listener : page.listeners) {
            // Each listener sees two window opens, news then mine, with no window closed.
            listener.onWindowOpen("news", "", new String[0]);
            listener.onWindowOpen("mine", "", new String[0]);
        }
        EMMWWidgetData main = new EMMWWidgetData();
        main.m_appId = page.view.getCurrentWidget().m_appId;

        // collectReportData for a widget with the current app id gathers the finished views into
        // its report text.
        String report = AnalyticsUtility.collectReportData(main);
        // Each view appears as "0;name;name;", and endViewList is then empty, so the collected
        // views were taken out of it.
        assertTrue(report, report.contains("0;news;news;") && report.contains("0;mine;mine;"));
        assertTrue(AnalyticsAgent.endViewList.isEmpty());
    }
}
