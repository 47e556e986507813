/*
 * Runs the uexIMEx plugin's JS calls through an EngineStart page and checks what reaches the
 * page's callbacks. Before each test, reflection empties the static singletons of IMActionRCEImpl,
 * IMActionACImpl and TaskManager, clears TaskManager's static task list and resets IMServer, so
 * the next test starts like a new process; only then is the page started. Each test sends CONFIG,
 * usually through login, before any IM call. IMServer.deliver plays messages that arrive from the
 * server, and awaitCallback collects what the plugin then sends to the page.
 */
package org.sytavik.wbpalmstar.plugin.ueximex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.custom.appcan.message.ACPushNtfMessage;
import cn.rongcloud.rce.lib.custom.appcan.message.MomentsNtfMessage;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.IMActionACImpl;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce.IMActionRCEImpl;

import start.EngineStart;

/** The uexIMEx plugin's JS jobs, as a page calls them, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class EUExIMExTest {
    /**
     * The ${...} placeholders become the replacement servers' URLs inside EngineStart.call before
     * the arguments are parsed as JSON; the provider type "RongCloud" is the value one test swaps
     * to get a refusal.
     */
    static final String CONFIG = "uexIMEx.setServerConfig({\"imHttpServerBaseUrl\":\"${acImServer}\","
            + "\"thirdPartyConfig\":{\"providerType\":\"RongCloud\",\"naviServer\":\"\",\"appServer\":\"${appServer}\","
            + "\"appkey\":\"rce-app\"},\"emmAppId\":\"rce-emm\",\"emmAppKey\":\"rce-emm-key\",\"emmServer\":\"${acEmmServer}\"})";
    /**
     * Results are compared as text, so key order matters: setServerConfig and logout give result
     * before status, while cbLogin is expected with status first.
     */
    static final String OK = "{\"result\":0,\"status\":0}";

    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        // a new process: the plugin's and the library's singletons start empty
        setStatic(IMActionRCEImpl.class, "sInstance", null);
        // Set to false as well, so the RCE library is initialised again for this test.
        setStatic(IMActionRCEImpl.class, "isRceInit", false);
        setStatic(IMActionACImpl.class, "sInstance", null);
        setStatic(TaskManager.class, "sIns", null);
        // The field is read with a null instance, so the list is static; without clearing it,
        // tasks added by an earlier test would still be registered.
        Field tasks = TaskManager.class.getDeclaredField("customizedTaskList");
        tasks.setAccessible(true);
        ((List<?>) tasks.get(null)).clear();
        IMServer.reset();
        // Runs after the resets, so the plugins created by start meet the emptied singletons.
        page.start();
    }

    @After
    public void tearDown() {
        // Only the replacement servers are stopped; EngineStart.stop, which sends the pause, close
        // and stop events to the listeners, is not called.
        page.server.stop();
    }

    /**
     * Passing null as the instance works only for static fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls a JS method and returns what reached the page's callback (its argument). */
    String call(String line, String callback) throws Exception {
        // awaitCallback runs "wait <callback>(" for up to 10 s and returns the text between the
        // last matching callback's parentheses; it throws AssertionError if none came.
        page.run(line);
        return page.awaitCallback(callback);
    }

    void login(String account, String password) throws Exception {
        // run returns the whole list of returns and scripts, so this checks that one entry is
        // exactly "returned " followed by OK.
        assertTrue(page.run(CONFIG).contains("returned " + OK));
        String result = call("uexIMEx.login({\"imId\":\"" + account + "\",\"imPassword\":\"" + password
                + "\",\"imDomainName\":\"\"})", "uexIMEx.cbLogin");
        assertEquals("{\"status\":0,\"result\":0}", result);
    }

    @Test
    public void serverConfigIsTakenAndAnUnknownProviderIsRefused() throws Exception {
        assertTrue(page.run(CONFIG).contains("returned " + OK));

        // The same config with an unknown provider type returns result 1 and status 1.
        assertTrue(page.run(CONFIG.replace("RongCloud", "Other")).contains("returned {\"result\":1,\"status\":1}"));
    }

    @Test
    public void loginWithPasswordConnectsAndLogoutEndsTheSession() throws Exception {
        login("zhangsan", "zs-123456");

        assertEquals(OK, call("uexIMEx.logout()", "uexIMEx.cbLogout"));
        JSONObject list = new JSONObject(call("uexIMEx.getRecentConversationList()", "uexIMEx.cbGetRecentConversationList"));
        // With the session ended, the conversation list reports status 1.
        assertEquals(1, list.getInt("status"));
    }

    @Test
    public void wrongPasswordReachesThePageWithTheServersCode() throws Exception {
        // The config's return value is not checked here, unlike in login.
        page.run(CONFIG);

        JSONObject result = new JSONObject(call("uexIMEx.login({\"imId\":\"zhangsan\",\"imPassword\":\"zs-000000\","
                + "\"imDomainName\":\"\"})", "uexIMEx.cbLogin"));

        assertEquals(1, result.getInt("status"));
        // errorMessage is itself JSON text, so it is parsed a second time to reach errorCode.
        assertEquals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH.getValue(),
                new JSONObject(result.getString("errorMessage")).getInt("errorCode"));
    }

    @Test
    public void userAndGroupInfoComeFromTheServerOnceAsked() throws Exception {
        login("zhangsan", "zs-123456");

        // The first ask of each id leads to a script naming that targetId, and the test waits for
        // it; the asks on the next lines then return the name and group name.
        page.run("uexIMEx.getUserInfo({\"userId\":\"u2\"})");
        page.run("wait \"targetId\":\"u2\"");
        page.run("uexIMEx.getGroupInfo({\"groupId\":\"g2\"})");
        page.run("wait \"targetId\":\"g2\"");

        assertEquals("李四", new JSONObject(call("uexIMEx.getUserInfo({\"userId\":\"u2\"})", "uexIMEx.cbGetUserInfo")).getString("userName"));
        assertEquals("周末羽毛球", new JSONObject(call("uexIMEx.getGroupInfo({\"groupId\":\"g2\"})", "uexIMEx.cbGetGroupInfo")).getString("groupName"));
    }

    @Test
    public void notificationTypeIsKeptAndReadBack() throws Exception {
        login("zhangsan", "zs-123456");

        assertTrue(page.run("uexIMEx.setNotificationType({\"type\":\"1\",\"isContentHidden\":\"1\",\"notificationPlaceholder\":\"新消息\"})")
                .contains("returned true"));

        assertTrue(page.run("uexIMEx.getNotificationType()")
                .contains("returned {\"type\":\"1\",\"isContentHidden\":\"1\",\"notificationPlaceholder\":\"新消息\"}"));
    }

    @Test
    public void momentNoticeFromTheServerReachesThePageAndCountsAsUnread() throws Exception {
        login("zhangsan", "zs-123456");
        // The same string goes into the first and fourth arguments of deliver, and the notice's
        // senderUserId must equal it.
        String feed = "CREATE_FEED_COMMENT_ID_1";

        IMServer.deliver(feed, "u1", Conversation.ConversationType.SYSTEM, feed,
                new MomentsNtfMessage("{\"feedId\":\"f1\",\"comment\":\"赞\"}".getBytes(StandardCharsets.UTF_8)));
        // An event the page did not request, so it is awaited without running any call first.
        JSONObject notice = new JSONObject(page.awaitCallback("uexIMEx.onReceiveMomentNtfMsg"));

        assertEquals("AC:FeedNtf", notice.getString("objectName"));
        assertEquals(feed, notice.getString("senderUserId"));
        // The pushed notice must be the first entry of the stored list, with the same messageId.
        assertEquals(notice.getInt("messageId"), new JSONObject(call("uexIMEx.getMomentNtfMessageList()",
                "uexIMEx.cbGetMomentNtfMessageList")).getJSONArray("messageList").getJSONObject(0).getInt("messageId"));
        // One delivered notice gives an unread count of 1.
        assertEquals(1, new JSONObject(call("uexIMEx.getMomentNtfUnreadCount()", "uexIMEx.cbGetMomentNtfUnreadCount")).getInt("unreadCount"));
    }

    private JSONArray recent() throws Exception {
        return new JSONObject(call("uexIMEx.getRecentConversationList()", "uexIMEx.cbGetRecentConversationList"))
                .getJSONArray("dataList");
    }

    /**
     * Replies of this kind wrap their data: code must be 400000, and the data sits under content.
     */
    private JSONObject content(String line, String callback) throws Exception {
        JSONObject reply = new JSONObject(call(line, callback));
        assertEquals(400000, reply.getInt("code"));
        return reply.getJSONObject("content");
    }

    @Test
    public void recentConversationsShowAMessageFromAnotherUser() throws Exception {
        login("zhangsan", "zs-123456");

        // One private text from u2 should leave one conversation with u2, that text as
        // latestMessage and one unread message.
        IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2", TextMessage.obtain("下午三点评审"));

        JSONObject conversation = recent().getJSONObject(0);
        assertEquals("u2", conversation.getString("targetId"));
        assertEquals("下午三点评审", conversation.getString("latestMessage"));
        assertEquals(1, conversation.getInt("unreadMessageCount"));
    }

    @Test
    public void conversationIsPinnedClearedAndRemoved() throws Exception {
        login("zhangsan", "zs-123456");
        IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2", TextMessage.obtain("在吗"));
        // An unclosed JSON object; each call below closes it, with an isTop field or with a bare
        // brace.
        String target = "{\"conversationType\":\"private\",\"targetId\":\"u2\"";

        assertEquals(0, new JSONObject(call("uexIMEx.setConversationToTop(" + target + ",\"isTop\":\"1\"})",
                "uexIMEx.cbSetConversationToTop")).getInt("status"));
        assertTrue(page.run("uexIMEx.clearConversationUnreadCount(" + target + "})").contains("returned " + OK));
        // The first list is discarded; only the second is checked.
        recent();
        JSONObject conversation = recent().getJSONObject(0);
        assertEquals(1, conversation.getInt("isTop"));
        assertEquals(0, conversation.getInt("unreadMessageCount"));

        assertEquals(0, new JSONObject(call("uexIMEx.removeConversation(" + target + "})",
                "uexIMEx.cbRemoveConversation")).getInt("status"));
        // After removal the list is empty.
        assertEquals(0, recent().length());
    }

    @Test
    public void createdGroupIsFoundByItsOwnersSearch() throws Exception {
        login("zhangsan", "zs-123456");

        String groupId = content("uexIMEx.createChatGroup({\"groupName\":\"周报小组\",\"memberIds\":[\"u2\",\"u3\"]})",
                "uexIMEx.cbCreateChatGroup").getString("groupId");

        JSONObject found = content("uexIMEx.searchGroupList({\"keyword\":\"周报\",\"pageNum\":\"1\",\"pageSize\":\"20\"})",
                "uexIMEx.cbSearchGroupList").getJSONArray("list").getJSONObject(0);
        assertEquals(groupId, found.getString("groupId"));
        assertEquals("周报小组", found.getString("groupName"));
        // Three members are expected although memberIds names only two.
        assertEquals(3, found.getJSONArray("members").length());
    }

    @Test
    public void favouriteGroupsAndContactsComeFromTheServer() throws Exception {
        login("zhangsan", "zs-123456");

        JSONArray groups = content("uexIMEx.getFavoriteGroupList({\"pageNum\":\"1\",\"pageSize\":\"20\"})",
                "uexIMEx.cbGetFavoriteGroupList").getJSONArray("list");
        JSONArray contacts = content("uexIMEx.getFavoriteContactList({\"pageNum\":\"1\",\"pageSize\":\"20\"})",
                "uexIMEx.cbGetFavoriteContactList").getJSONArray("list");

        assertEquals("周末羽毛球", groups.getJSONObject(0).getString("groupName"));
        // Exactly two favourite contacts, with the first one named 李四.
        assertEquals(2, contacts.length());
        assertEquals("李四", contacts.getJSONObject(0).getString("userName"));
    }

    @Test
    public void pushNoticeFromTheServerReachesTheEngine() throws Exception {
        login("zhangsan", "zs-123456");
        String push = "{\"title\":\"审批\",\"alert\":\"你有一条待审批\",\"appId\":\"oa\"}";

        IMServer.deliver("push", "u1", Conversation.ConversationType.SYSTEM, "push",
                new ACPushNtfMessage(push.getBytes(StandardCharsets.UTF_8)));

        // Waits for a script containing "push ", then requires the delivered JSON to follow that
        // prefix unchanged.
        assertTrue(page.run("wait push ").contains("push " + push));
    }
}
