/*
 * Runs the library's tasks against ReplacementServer, which answers the app, AC IM and AC EMM
 * endpoints from its own data of users, groups, conversations and pins instead of canned replies.
 * Each test resets IMServer, starts a new server and builds an RceLibrary pointed at the server's
 * three URLs. It then logs in with a username and password, usually as the account that becomes
 * u1. Results are awaited through the shared Reply helper or by polling lists filled from
 * callbacks. Several tests switch accounts partway through to check what another user sees of the
 * same data.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.RceLibraryTest.Reply;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImContentListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupVO;
import cn.rongcloud.rce.lib.custom.appcan.task.ACServiceTask;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.PinCommentInfo;
import cn.rongcloud.rce.lib.model.PinMessageBoxInfo;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.PinReceiverInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.InternalConversationInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/** The library's jobs, started as RceGlobal.init starts them, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {
    private ReplacementServer server;
    private RceLibrary library;

    @Before
    public void setUp() throws Exception {
        // IMServer is reset before the new server starts, so every test begins with the IM side in
        // the same state.
        IMServer.reset();
        server = ReplacementServer.start();
        library = new RceLibrary(RuntimeEnvironment.getApplication(),
                server.getAppServerUrl(), server.getAcImServerUrl(), server.getAcEmmServerUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in with the default account and waits for loggedIn, so the caller can use the session
     * straight away.
     */
    private void login() throws Exception {
        library.login("zhangsan", "zs-123456");
        library.awaitEvent("loggedIn");
    }

    @Test
    public void loginWithPasswordSyncsConnectsAsTheUserAndKeepsTheStaff() throws Exception {
        login();

        // The password login must leave the IM client, the cache and the staff table all on u1,
        // including the duty field taken from the server's data.
        assertEquals("u1", RongIMClient.getInstance().getCurrentUserId());
        assertEquals("u1", CacheTask.getInstance().getUserId());
        assertEquals("张三", CacheTask.getInstance().getMyStaffInfo().getName());
        assertEquals("移动端工程师", UserTask.getInstance().getStaffInfoFromDB("u1").getDuty());
    }

    @Test
    public void wrongPasswordFailsWithTheServersCode() throws Exception {
        // Called on AuthTask directly with a wrong password, so there is no loggedIn to wait for.
        AuthTask.getInstance().login("zhangsan", "zs-000000", LoginStatus.LOGIN_STATUS.online);

        library.awaitEvent("loginFailure");
        // The event text must carry the error code the server returned for the mismatch.
        assertTrue(library.events.contains("loginFailure " + RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH));
    }

    @Test
    public void staffOfAnotherUserComesFromTheStore() throws Exception {
        login();
        Reply<StaffInfo> staff = new Reply<>();

        // u3 is a different account from the logged-in one, so both the staff record and its
        // department come from the server.
        UserTask.getInstance().getStaffInfo("u3", staff);

        assertEquals("王五", staff.await().value.getName());
        assertEquals("研发总监", staff.value.getDuty());
        Reply<DepartmentInfo> department = new Reply<>();
        OrganizationTask.getInstance().getDepartmentInfo(staff.value.getDepartmentId(), department);
        assertEquals("服务端组", department.await().value.getName());
        // The department path holds the ids d1 and d12, each followed by ";;;".
        assertEquals("d1;;;d12;;;", department.value.getDepartPath());
    }

    @Test
    public void groupInfoComesWithItsMembers() throws Exception {
        login();
        Reply<GroupInfo> group = new Reply<>();

        GroupTask.getInstance().getGroupInfo("g1", group);

        assertEquals("研发中心", group.await().value.getName());
        assertEquals(GroupInfo.GroupType.DEPARTMENT, group.value.getType());
        List<String> names = new ArrayList<>();
        // Member names are sorted before comparing, because the order they come back in is not
        // part of the check.
        for (GroupMemberInfo member : group.value.getMembers()) {
            names.add(member.getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("张三", "李四", "王五"), names);
    }

    @Test
    public void loginSyncFetchesFavouriteGroupsStarContactsAndTopConversations() throws Exception {
        login();

        final List<String> synced = new ArrayList<>();
        // Both lists are fetched again on every poll until three entries exist and the first
        // carries a name rather than null. Only then are they sorted and compared.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Reply<List<FavGroupInfo>> groups = new Reply<>();
                GroupTask.getInstance().getFavGroupList(groups);
                Reply<List<StaffInfo>> stars = new Reply<>();
                UserTask.getInstance().getStarContactList(stars);
                synced.clear();
                for (FavGroupInfo group : groups.await().value) {
                    synced.add(group.getId() + " " + group.getName());
                }
                for (StaffInfo staff : stars.await().value) {
                    synced.add(staff.getUserId() + " " + staff.getName());
                }
                return synced.size() == 3 && !synced.get(0).endsWith("null");
            }
        });
        Collections.sort(synced);
        assertEquals(Arrays.asList("g2 周末羽毛球", "u2 李四", "u4 赵六"), synced);
        // Group conversation g1 must also be topped once the login is done.
        assertTrue(ConversationTask.getInstance().isTop("g1", Conversation.ConversationType.GROUP));
    }

    @Test
    public void devicesManagerStatusComesFromTheStore() throws Exception {
        login();
        Reply<DevicesManagerStatusInfo> status = new Reply<>();

        DevicesManagerTask.getInstance().getDevicesManagerStatus(status);

        // The data items are turned into a name-to-value map so MOBILE_NOTIFY can be looked up by
        // name.
        assertEquals("multiclient", status.await().value.getScope());
        Map<String, String> values = new HashMap<>();
        for (DevicesManagerStatusInfo.DataBean item : status.value.getData()) {
            values.put(item.getName(), item.getValue());
        }
        assertEquals("true", values.get(DevicesManagerTask.MOBILE_NOTIFY));
    }

    @Test
    public void createdGroupIsStoredAndItsMembersGetTheGroupNotice() throws Exception {
        // Registered before login so that the notice delivered to u3 can be cast to
        // GroupNotifyMessage below.
        RongIMClient.registerMessageType(GroupNotifyMessage.class);
        login();
        Reply<String> created = new Reply<>();

        // The creator plus u2 and u3 give the three members asserted further down.
        GroupTask.getInstance().createGroup("周报小组", "", Arrays.asList("u2", "u3"), created);

        String groupId = created.await().value;
        // The create notice is read from u3's copy of the new group conversation, with u1 as
        // operator.
        List<Message> received = IMServer.getMessages("u3", Conversation.ConversationType.GROUP, groupId);
        GroupNotifyMessage notice = (GroupNotifyMessage) received.get(0).getContent();
        assertEquals(GroupNotifyMessage.GroupActionType.ACTION_CREATE, notice.getActionType());
        assertEquals(groupId, notice.getGroupId());
        assertEquals("u1", notice.getOperatorId());
        Reply<GroupInfo> group = new Reply<>();
        GroupTask.getInstance().getGroupInfoFromServer(groupId, group);
        assertEquals("周报小组", group.await().value.getName());
        assertEquals(3, group.value.getMembers().size());
    }

    @Test
    public void conversationTopIsKeptByTheServer() throws Exception {
        login();
        final List<Object> done = new ArrayList<>();

        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.PRIVATE, "u2", true, addsTrueTo(done));
        awaitNotEmpty(done);
        assertTrue(ConversationTask.getInstance().isTop("u2", Conversation.ConversationType.PRIVATE));

        // Reads u1's conversation list from the server directly through the HTTP helper. The wait
        // ends only once u2's private entry reports top.
        ConversationTask.getInstance().taskDispatcher.getHttpClientHelper().get("/conversation/u1",
                new HttpClientHelper.Callback<InternalConversationInfo>() {
                    public void onSuccess(InternalConversationInfo result) {
                        for (ConversationInfo info : result.getData()) {
                            done.add(info.getTargetId() + " " + info.getConversationType() + " " + info.isTop());
                        }
                    }

                    public void onFail(RceErrorCode errorCode) {
                        done.add(errorCode);
                    }
                });
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return done.contains("u2 1 true");
            }
        });
    }

    @Test
    public void acImFavouriteGroupsComeAsAContentList() throws Exception {
        login();
        Reply<AcImContentListVO<AcImGroupVO>> groups = new Reply<>();

        ACServiceTask.getInstance().getFavGroups("1", "20", groups);

        AcImGroupVO group = groups.await().value.getList().get(0);
        assertEquals("g2", group.getGroupId());
        assertEquals("周末羽毛球", group.getGroupName());
    }

    @Test
    public void pinToAColleagueIsInTheirInboxUntilConfirmedAndCarriesComments() throws Exception {
        login();
        PinMessageInfo draft = new PinMessageInfo();
        draft.setTitle("周报");
        draft.setContent("周五前交周报");
        draft.setReceiptIdList(Collections.singletonList("u2"));
        Reply<PinMessageInfo> created = new Reply<>();
        PinTask.getInstance().createPin(draft, created);
        // The uid from the create reply identifies the pin in every later call, for both accounts.
        String uid = created.await().value.getUid();
        Reply<PinMessageBoxInfo> outbox = new Reply<>();
        PinTask.getInstance().getPinFromServer(PinTask.PinBoxType.OUTBOX.getValue(), 0, System.currentTimeMillis(), 20, outbox);
        assertEquals(uid, outbox.await().value.getPinMessageInfos().get(0).getUid());
        // A single receiver who has not confirmed yet gives an unconfirmed count of 1.
        assertEquals(1, outbox.value.getPinMessageInfos().get(0).getUnconfirmCount());

        // Events are cleared before switching accounts, so the new login's events are not mixed
        // with u1's.
        library.events.clear();
        // From here on, the session belongs to the receiver, whose id shows up as u2 on the
        // comment below.
        library.login("lisi", "ls-123456");
        Reply<Integer> unconfirmed = new Reply<>();
        PinTask.getInstance().getUnconfirmedPinCount(unconfirmed);
        assertEquals(Integer.valueOf(1), unconfirmed.await().value);
        Reply<PinMessageBoxInfo> inbox = new Reply<>();
        PinTask.getInstance().getPinFromServer(PinTask.PinBoxType.INBOX.getValue(), 0, System.currentTimeMillis(), 20, inbox);
        PinMessageInfo received = inbox.await().value.getPinMessageInfos().get(0);
        assertEquals("周五前交周报", received.getContent());
        assertEquals("u1", received.getCreatorId());
        final List<Object> done = new ArrayList<>();
        // The receiver confirms the pin, and afterwards the receiver list reports that receiver as
        // confirmed.
        PinTask.getInstance().pinConfirm(uid, new BooleanResultCallback() {
            public void onTrueOnUiThread() {
                done.add(true);
            }
        });
        awaitNotEmpty(done);
        Reply<PinCommentInfo> comment = new Reply<>();
        PinTask.getInstance().pinComment(uid, "已收到", comment);
        assertEquals("u2", comment.await().value.getPublisherUid());

        Reply<PinReceiverInfo[]> receivers = new Reply<>();
        PinTask.getInstance().getPinReceiverListFromServer(uid, receivers);
        assertTrue(receivers.await().value[0].getConfirmed());
        Reply<List<PinCommentInfo>> comments = new Reply<>();
        // The range from 0 to Long.MAX_VALUE takes in every comment on the pin.
        PinTask.getInstance().getPinCommentListFromServer(uid, 0, Long.MAX_VALUE, comments);
        assertEquals("已收到", comments.await().value.get(0).getContent());
    }

    @Test
    public void pinOfOthersIsNotFoundAndCannotBeConfirmedByItsCreator() throws Exception {
        login();
        PinMessageInfo draft = new PinMessageInfo();
        draft.setContent("会议改到三点");
        draft.setReceiptIdList(Collections.singletonList("u2"));
        Reply<PinMessageInfo> created = new Reply<>();
        PinTask.getInstance().createPin(draft, created);
        final List<Object> done = new ArrayList<>();

        // The creator tries to confirm its own pin, which fails with NOT_PERMITTED.
        PinTask.getInstance().pinConfirm(created.await().value.getUid(), new BooleanResultCallback() {
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                done.add(errorCode);
            }
        });

        awaitNotEmpty(done);
        assertEquals(RceErrorCode.NOT_PERMITTED, done.get(0));
        library.events.clear();
        // A third account, not on the receiver list, cannot fetch the pin either.
        library.login("wangwu", "ww-123456");
        Reply<PinMessageInfo> other = new Reply<>();
        PinTask.getInstance().getPinByUidFromServer(created.value.getUid(), other);
        assertEquals(RceErrorCode.NOT_PERMITTED, other.await().error);
    }

    @Test
    public void toppingAMutedConversationShowsItAsTop() throws Exception {
        login();
        final List<Object> done = new ArrayList<>();
        // Mute is set first and then login runs again, so top is later set on a conversation that
        // is already muted.
        ConversationTask.getInstance().setConversationMuteStatus(Conversation.ConversationType.PRIVATE, "u2", true, addsTrueTo(done));
        awaitNotEmpty(done);
        login();
        done.clear();

        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.PRIVATE, "u2", true, addsTrueTo(done));

        awaitNotEmpty(done);
        assertTrue(ConversationTask.getInstance().isTop("u2", Conversation.ConversationType.PRIVATE));
    }

    @Test
    public void acImInviteAddsTheUsersToTheGroup() throws Exception {
        login();
        Reply<String> invited = new Reply<>();

        // u5 is invited into g2. The reply value is the group id, and the server then lists four
        // members.
        ACServiceTask.getInstance().inviteToChatGroup("g2", new org.json.JSONArray().put("u5"), invited);

        assertEquals("g2", invited.await().value);
        Reply<GroupInfo> group = new Reply<>();
        GroupTask.getInstance().getGroupInfoFromServer("g2", group);
        assertEquals(4, group.await().value.getMembers().size());
    }

    @Test
    public void groupQrCodeOfAGroupIAmNotInFailsWithTheServersCode() throws Exception {
        // Logs in without waiting for loggedIn, then asks for g2's QR content; the server refuses
        // with GROUP_MEMBER_NOT_FOUND.
        library.login("wangwu", "ww-123456");
        Reply<String> content = new Reply<>();

        ACServiceTask.getInstance().getGroupQRCodeContent("g2", content);

        assertEquals(RceErrorCode.GROUP_MEMBER_NOT_FOUND, content.await().error);
    }

    /**
     * Polls until some callback has added anything to list.
     */
    private static void awaitNotEmpty(final List<?> list) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !list.isEmpty();
            }
        });
    }

    /**
     * Adds true only on success and records no failure, so a test waiting on the list keeps
     * polling if the call fails.
     */
    private static BooleanResultCallback addsTrueTo(final List<Object> done) {
        return new BooleanResultCallback() {
            public void onTrueOnUiThread() {
                done.add(true);
            }
        };
    }
}
