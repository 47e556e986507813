/*
 * Drives the library end to end under Robolectric, with a fresh RceLibrary built for each test and
 * shut down after it. Tests queue canned JSON in library.replies, keyed by request path, and start
 * a task through its getInstance() singleton. Because each result arrives asynchronously, the test
 * then blocks until a callback fires or a named entry appears in library.events. Reply and
 * EmmReply turn callbacks into values the test thread can wait on, and IMServer.deliver injects
 * incoming IM messages as if another account sent them. Most tests log in first, after which the
 * current user is u1.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.custom.appcan.message.ControlCommandMessage;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImContentListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGsonBaseVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.custom.appcan.net.AcImHttpClientHelper;
import cn.rongcloud.rce.lib.custom.appcan.task.ACServiceTask;
import cn.rongcloud.rce.lib.message.ACLinkMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.ServerInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.update.UpdateApp;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's jobs, started as RceGlobal.init starts them, against mock servers. */
@RunWith(RobolectricTestRunner.class)
public class RceLibraryTest {
    /**
     * Created anew in setUp and shut down in tearDown, so each test works with its own replies,
     * events and server.
     */
    private RceLibrary library;

    @Before
    public void setUp() throws Exception {
        library = new RceLibrary(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        library.shutdown();
    }

    @Test
    public void loginSyncsConnectsToImAndKeepsTheUser() throws Exception {
        // login() takes no credentials here. Afterwards the IM client, the cache and the local
        // staff table must all agree on u1, and the staff name must already be stored.
        library.login();

        assertTrue(library.events.contains("loggedIn"));
        assertEquals("u1", RongIMClient.getInstance().getCurrentUserId());
        assertEquals("u1", CacheTask.getInstance().getUserId());
        assertEquals("王五", UserTask.getInstance().getStaffInfoFromDB("u1").getName());
    }

    @Test
    public void logoutAfterAFailedLoginStillLogsOut() throws Exception {
        // The login path answers with an error body, so the attempt below fails and raises
        // loginFailure.
        library.replies.put("/api/user/login", "{\"code\":10101,\"msg\":\"username and password not match\"}");
        AuthTask.getInstance().login("wangwu", "wrong", LoginStatus.LOGIN_STATUS.online);
        library.awaitEvent("loginFailure");

        // No assertion follows, so the test passes as long as logout returns without throwing
        // after the failed login.
        library.logout();
    }

    @Test
    public void inactiveBeforeAnyLoginReachesTheLoginObserver() throws Exception {
        // inactive() is called on the dispatcher with no login at all. The test only needs the
        // inactive event to show up in library.events.
        AuthTask.getInstance().taskDispatcher.inactive();

        library.awaitEvent("inactive");
    }

    @Test
    public void staffWithChineseNameIsFoundByFullPinyinAndInitials() throws Exception {
        library.login();
        StaffInfo staff = new StaffInfo();
        staff.setId("s2");
        staff.setName("张三");
        // The row is saved straight into the local database, so the searches below need no queued
        // server reply.
        UserTask.getInstance().saveStaffInfoToDb(staff);

        // search() formats each hit as "id start-end". Here 0-2 covers both characters of the
        // two-character name, whether the keyword is the full pinyin or only the initials.
        assertEquals(Collections.singletonList("s2 0-2"), search("zhangsan"));
        assertEquals(Collections.singletonList("s2 0-2"), search("zs"));
        // "san" is the second syllable alone, so its match starts at character 1. "hangs" begins
        // inside the first syllable and runs across the boundary, so it finds nothing.
        assertEquals(Collections.singletonList("s2 1-2"), search("san"));
        assertEquals(Collections.emptyList(), search("hangs"));
    }

    @Test
    public void organizationSearchFindsCompaniesAndDepartmentsByPinyin() throws Exception {
        library.login();
        // The company and the department are fetched and awaited before searching, so both names
        // are known to the library when searchOrganization runs.
        library.replies.put("/api/companies/c1", "{\"code\":10000,\"result\":{\"id\":\"c1\",\"name\":\"研究所\"}}");
        library.replies.put("/api/departments/d1", "{\"code\":10000,\"result\":{\"id\":\"d1\",\"name\":\"研发部\"}}");
        Reply<CompanyInfo> company = new Reply<>();
        CompanyTask.getInstance().getCompanyInfo("c1", company);
        Reply<DepartmentInfo> department = new Reply<>();
        OrganizationTask.getInstance().getDepartmentInfo("d1", department);
        company.await();
        department.await();

        Reply<List<SearchOrganizationInfo>> found = new Reply<>();
        OrganizationTask.getInstance().searchOrganization("yan", found);

        List<String> names = new ArrayList<>();
        for (SearchOrganizationInfo info : found.await().value) {
            names.add(info.getName() + " " + info.getNameMatchStart() + "-" + info.getNameMatchEnd());
        }
        // Both names start with a character read as "yan", so each match covers 0-1. The expected
        // list fixes the department ahead of the company.
        assertEquals(java.util.Arrays.asList("研发部 0-1", "研究所 0-1"), names);
    }

    @Test
    public void starAndAliasUpdatesInOneSecondBothRefresh() throws Exception {
        library.login();

        // Two status updates of different types arrive back to back. Waiting for both events
        // checks that each one triggers its own refresh.
        IMServer.deliver("server", "u1", Conversation.ConversationType.SYSTEM, "server", status("Fav_Contact_Updated"));
        IMServer.deliver("server", "u1", Conversation.ConversationType.SYSTEM, "server", status("Staff_Alias_Updated"));

        library.awaitEvent("markContact false");
        library.awaitEvent("markContact true");
    }

    @Test
    public void conversationSettingsUpdateKeepsTheSettingsItDoesNotList() throws Exception {
        library.login();
        library.awaitEvent("loggedIn");
        final List<Object> done = new ArrayList<>();
        // u2 is topped through the task first, so it becomes a stored setting that the later
        // server reply leaves out.
        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.PRIVATE, "u2", true,
                new BooleanResultCallback() {
                    public void onTrueOnUiThread() {
                        done.add(true);
                    }
                });
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        // The next conversation-settings reply lists only g1, not topped and muted, at version 2.
        library.replies.put("/api/conversation/", "{\"code\":10000,\"result\":{\"data\":[{\"conversation_type\":3,"
                + "\"target_id\":\"g1\",\"top\":0,\"not_disturb\":1}],\"version\":2}}");

        // After the update message arrives, the wait re-reads the database until g1 shows up. Each
        // entry is formatted as "targetId top mute".
        IMServer.deliver("server", "u1", Conversation.ConversationType.SYSTEM, "server", status("Conversation_Setting_Updated"));

        final List<String> settings = new ArrayList<>();
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                settings.clear();
                for (ConversationInfo info : ConversationTask.getInstance().getConversationInfoListFromDb()) {
                    settings.add(info.getTargetId() + " " + info.isTop() + " " + info.isMute());
                }
                return settings.contains("g1 false true");
            }
        });
        // u2's earlier top flag must survive, even though the reply did not mention u2.
        assertTrue(settings.contains("u2 true false"));
    }

    @Test
    public void pushArrivalRaisesTheBadgeAndHidesContentWhenSet() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // BadgeHandler is initialised on the application before login and before any push arrives.
        BadgeHandler.init(app);
        library.login();
        NotificationConfig hidden = NotificationConfig.DEFAULT();
        hidden.setType(NotificationConfig.NotifyType.CURRENT);
        hidden.setIsContentHidden(true);
        SettingTask.getInstance().setGlobalNotifyConfig(hidden);
        // Waits until the global setting reads back as hidden, so the push below is handled with
        // content hiding in effect.
        RceLibrary.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(SettingTask.getInstance().getGlobalNotifyConfig().getIsContentHidden());
            }
        });

        PushNotificationMessage push = new PushNotificationMessage();
        push.setObjectName("RC:TxtMsg");
        push.setTargetId("u2");
        // The push carries readable text, and the assertions check that this text is not what the
        // notification shows.
        push.setPushContent("salary details");
        RongPushClient.sendNotification(app, push);
        // Runs the tasks queued on the main looper before the assertions read the badge count and
        // the notification.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A single push raises the stored total unread count to 1.
        assertEquals(1, app.getSharedPreferences(BadgeHandler.TOTAL_UNREAD_COUNT, 0).getInt(BadgeHandler.UNREAD_COUNT, 0));
        android.app.Notification shown = shadowOf((android.app.NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // With content hidden, the notification text is the placeholder string resource instead of
        // the push content.
        assertEquals(app.getString(cn.rongcloud.rce.R.string.ac_hidden_push_notification_placeholder),
                shadowOf(shown).getContentText().toString());
    }

    @Test
    public void updateCheckHandsOverTheVersionUnlessForced() throws Exception {
        // force_upgrade is 0 here, so checkUpdate passes the version on to the callback.
        library.replies.put("/api/appversion", "{\"code\":10000,\"result\":{\"version_name\":\"3.0\",\"force_upgrade\":0,"
                + "\"download_url\":\"http://localhost/app.apk\"}}");
        Reply<AppVersionInfo> reply = new Reply<>();

        UpdateApp.checkUpdate(RuntimeEnvironment.getApplication(), reply);

        assertEquals("3.0", reply.await().value.getVersionName());
    }

    @Test
    public void forceOfflineCommandTravelsThroughImToTheLoginObserver() throws Exception {
        library.login();

        // A kick command with a data object arrives as a system message from admin. The newest
        // event must carry its sourceId and type fields as JSON.
        IMServer.deliver("admin", "u1", Conversation.ConversationType.SYSTEM, "admin", new ControlCommandMessage(
                "{\"name\":\"kick\",\"data\":{\"sourceId\":\"pc-1\",\"msg\":\"bye\",\"operator\":\"admin\",\"type\":2}}"
                        .getBytes(StandardCharsets.UTF_8)));

        library.awaitEvent("forceOffline");
        // Once forceOffline has been awaited, it is taken to be the newest entry in events.
        String event = library.events.get(library.events.size() - 1);
        assertTrue(event, event.contains("\"sourceId\":\"pc-1\"") && event.contains("\"type\":2"));
    }

    @Test
    public void forceOfflineCommandWithoutDataStillReachesTheLoginObserver() throws Exception {
        library.login();

        // The same command with no data object must still raise forceOffline.
        IMServer.deliver("admin", "u1", Conversation.ConversationType.SYSTEM, "admin", new ControlCommandMessage(
                "{\"name\":\"kick\"}".getBytes(StandardCharsets.UTF_8)));

        library.awaitEvent("forceOffline");
    }

    @Test
    public void linkMessageKeepsItsIdTypeAndActionThroughIm() throws Exception {
        library.login();
        // The type is registered before delivery, and the cast below expects the stored content to
        // be an ACLinkMessage.
        RongIMClient.registerMessageType(ACLinkMessage.class);

        IMServer.deliver("robot", "u1", Conversation.ConversationType.PRIVATE, "robot", new ACLinkMessage(
                ("{\"title\":\"Leave\",\"content\":\"2 days\",\"tid\":\"t-9\",\"typeCode\":\"leave\",\"clientAction\":"
                        + "{\"actionType\":\"open\",\"actionData\":{\"serviceId\":\"svc\",\"params\":\"p=1\"}}}")
                        .getBytes(StandardCharsets.UTF_8)));

        // The message is read back from IMServer's store for u1's private conversation with robot.
        // Only the tid, type code and action fields are checked.
        List<Message> received = IMServer.getMessages("u1", Conversation.ConversationType.PRIVATE, "robot");
        ACLinkMessage link = (ACLinkMessage) received.get(0).getContent();
        assertEquals("t-9", link.getTid());
        assertEquals("leave", link.getTypeCode());
        assertEquals("open", link.getActionType());
        assertEquals("svc", link.getServiceId());
    }

    @Test
    public void appServerResultReachesTheCallback() throws Exception {
        // A reply with code 10000 delivers its result to onSuccessOnUiThread.
        library.replies.put("/api/misc/version", "{\"code\":10000,\"result\":{\"version\":\"2.1\",\"branch\":\"main\"}}");
        Reply<ServerInfo> reply = new Reply<>();

        AuthTask.getInstance().getServerInfo(reply);

        assertEquals("2.1", reply.await().value.getVersion());
    }

    @Test
    public void appServerErrorCodesFailTheCallAndUnauthorizedAsksForReLogin() throws Exception {
        library.login();
        // Code 10100 fails the call as USER_NOT_FOUND and must not raise any reLogin event.
        library.replies.put("/api/misc/version", "{\"code\":10100,\"msg\":\"user not found\"}");
        Reply<ServerInfo> notFound = new Reply<>();
        AuthTask.getInstance().getServerInfo(notFound);
        assertEquals(RceErrorCode.USER_NOT_FOUND, notFound.await().error);
        assertFalse(library.events.toString().contains("reLogin"));

        // Code 10102 fails the call and raises a re-login, and AuthTask also keeps the re-login
        // type.
        library.replies.put("/api/misc/version", "{\"code\":10102,\"msg\":\"unauthorized\"}");
        AuthTask.getInstance().getServerInfo(new Reply<ServerInfo>());

        library.awaitEvent("reLogin TYPE_LOGIN_EXPIRED");
        assertEquals(ITask.ReLoginType.TYPE_LOGIN_EXPIRED, AuthTask.getInstance().getReLoginType());
    }

    @Test
    public void acImEnvelopesGiveContentOnSuccessCodeAndFailOtherwise() throws Exception {
        library.login();
        // The same favorites path is answered three ways below: with content, with a failing code,
        // and with an envelope that has no content.
        String favorites = "/acim/emm/support/im/v1/group/favorites/getList";
        library.replies.put(favorites, "{\"code\":400000,\"message\":\"ok\",\"content\":{\"list\":[{\"groupId\":\"g1\",\"groupName\":\"Team\"}]}}");
        final Reply<AcImContentListVO<AcImGroupVO>> groups = new Reply<>();
        ACServiceTask.getInstance().getFavGroups("1", "20", groups);
        assertEquals("Team", groups.await().value.getList().get(0).getGroupName());
        // The recorded request body must carry the logged-in user id, u1, which getFavGroups was
        // never given directly.
        assertTrue(takeRequest(favorites).getBody().readUtf8().contains("\"userId\":\"u1\""));

        library.replies.put(favorites, "{\"code\":400105,\"message\":\"no such user\"}");
        final Reply<AcImContentListVO<AcImGroupVO>> failed = new Reply<>();
        ACServiceTask.getInstance().getFavGroups("1", "20", failed);
        // A code other than 400000 reaches onFailOnUiThread, and the error's value is that code.
        assertEquals(400105, failed.await().error.getValue());

        library.replies.put(favorites, "{\"code\":400000,\"message\":\"ok\"}");
        final List<Object> envelope = new ArrayList<>();
        // The helper is called directly with the path minus its "/acim" prefix. With code 400000,
        // onSuccess still receives the bare envelope even though it has no content.
        acIm().post(favorites.substring("/acim".length()), new java.util.HashMap<String, Object>(),
                new AcImHttpClientHelper.ResultCallback<AcImGsonBaseVO>() {
                    public void onSuccess(AcImGsonBaseVO result) {
                        envelope.add(result.getCode());
                    }

                    public void onFail(RceErrorCode error, AcImGsonBaseVO result) {
                        envelope.add(error);
                    }
                });
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !envelope.isEmpty();
            }
        });
        assertEquals(400000, envelope.get(0));
    }

    @Test
    public void acEmmPathsWithAndWithoutSlashReachTheServerAndErrorsKeepData() throws Exception {
        library.login();
        // getPrimaryOrg answers ret 0, while the casual-user list answers ret 7 and still carries
        // data.
        library.replies.put("/acemm/permission/getPrimaryOrg", "{\"ret\":0,\"msg\":\"ok\",\"data\":[{\"orgId\":\"o1\",\"name\":\"HQ\"}]}");
        library.replies.put("/acemm/casualUser/getCasualUserList", "{\"ret\":7,\"msg\":\"denied\",\"data\":{\"deptList\":[{\"orgId\":\"o2\"}]}}");

        final EmmReply<List<DeptListVO>> orgs = new EmmReply<>();
        EMMTask.getInstance().getPrimaryOrg(new AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>>() {
            public void onSuccess(List<DeptListVO> list) {
                orgs.finish(list, null);
            }

            public void onFail(RceErrorCode error, List<DeptListVO> list) {
                orgs.finish(list, error);
            }
        });
        assertEquals("HQ", orgs.await().value.get(0).getName());

        final EmmReply<SearchResultVO> casual = new EmmReply<>();
        EMMTask.getInstance().getCasualUserList(new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
            public void onSuccess(SearchResultVO result) {
                casual.finish(result, null);
            }

            public void onFail(RceErrorCode error, SearchResultVO result) {
                casual.finish(result, error);
            }
        }, "1");
        casual.await();
        // ret 7 fails the call with error value 7, yet the data still reaches onFail and EmmReply
        // keeps it.
        assertEquals(7, casual.error.getValue());
        assertEquals("o2", casual.value.getDeptList().get(0).getOrgId());
    }

    @Test
    public void uploadOfAFileThatCannotBeReadFailsTheCallback() throws Exception {
        // The file does not exist, so each of the three helpers below must fail its upload.
        java.util.Map<String, Object> params = Collections.<String, Object>singletonMap("file", new java.io.File("missing.jpg"));
        String url = library.server.url("/upload").toString();
        final List<IOException> failures = new ArrayList<>();
        okhttp3.Callback callback = new okhttp3.Callback() {
            public void onFailure(okhttp3.Call call, IOException e) {
                failures.add(e);
            }

            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
            }
        };

        ThemeTask.getInstance().taskDispatcher.getHttpClientHelper().uploadFile("t", url, params, "image/jpeg", callback, null);
        EMMTask.getInstance().taskDispatcher.getAcEmmHttpClientHelper().uploadFile("t", url, params, "image/jpeg", callback, null);
        acIm().uploadFile("t", url, params, "image/jpeg", callback, null);

        // The count is checked with no wait, so each helper must report the unreadable file
        // through onFailure before uploadFile returns.
        assertEquals(3, failures.size());
    }

    /**
     * Builds an UpdateStatusMessage body with the given type, for user u1 at version 5.
     */
    private static UpdateStatusMessage status(String type) {
        return new UpdateStatusMessage(("{\"type\":\"" + type + "\",\"id\":\"u1\",\"version\":5}").getBytes(StandardCharsets.UTF_8));
    }

    private AcImHttpClientHelper acIm() throws Exception {
        return ACServiceTask.getInstance().taskDispatcher.getAcImHttpClientHelper();
    }

    private RecordedRequest takeRequest(String path) throws Exception {
        // Takes recorded requests in arrival order and discards those for other paths until one
        // starts with path. takeRequest blocks while nothing is queued, so a request that never
        // comes stalls the test.
        for (RecordedRequest request = library.server.takeRequest(); ; request = library.server.takeRequest()) {
            if (request.getPath().startsWith(path)) {
                return request;
            }
        }
    }

    /**
     * Runs a staff search, waits for it, and formats each hit as "id start-end" for compact
     * assertions.
     */
    private List<String> search(String keyword) throws Exception {
        Reply<List<SearchStaffInfo>> reply = new Reply<>();
        UserTask.getInstance().searchStaff(keyword, reply);
        List<String> found = new ArrayList<>();
        for (SearchStaffInfo info : reply.await().value) {
            found.add(info.getId() + " " + info.getNameMatchStart() + "-" + info.getNameMatchEnd());
        }
        return found;
    }

    /** A library callback whose result the test waits for. */
    static class Reply<T> extends SimpleResultCallback<T> {
        /**
         * The callback writes these fields on another thread while the test thread polls them,
         * hence volatile. done is written after value or error, so once await sees done, the
         * result is visible too.
         */
        volatile T value;
        volatile RceErrorCode error;
        private volatile boolean done;

        @Override
        public void onSuccessOnUiThread(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onFailOnUiThread(RceErrorCode errorCode) {
            error = errorCode;
            done = true;
        }

        /**
         * Blocks through RceLibrary.await until either callback has run, then returns this so the
         * caller can read value or error at once.
         */
        Reply<T> await() throws Exception {
            RceLibrary.await(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    /** Result of an EMM call (success or failure, both with data). */
    static class EmmReply<T> {
        volatile T value;
        volatile RceErrorCode error;
        private volatile boolean done;

        /**
         * Stores both data and error, because EMM failures still hand over data. done is set last,
         * so a waiter that sees it also sees both fields.
         */
        void finish(T value, RceErrorCode error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        EmmReply<T> await() throws Exception {
            RceLibrary.await(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}
