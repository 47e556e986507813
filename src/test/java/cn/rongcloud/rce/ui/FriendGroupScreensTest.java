/*
 * Drives the friend and group-management screens under Robolectric against servers that each test
 * starts and stops, then checks both what the screens show and what the servers hold. Each test
 * logs the app in through RceLibrary and builds each next activity from the intent the previous
 * screen started. It then clicks views and polls until asynchronous results such as toasts, list
 * rows or callbacks arrive. Server state is read back through GroupTask and FriendTask callbacks,
 * or through OtherUser, a second client that calls the app server over HTTP with its own session
 * cookie. The wait helpers all funnel into RceLibrary.await, so each asynchronous check is a
 * condition that is re-tested until it holds.
 */
package cn.rongcloud.rce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceLibrary;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.contact.InviteFriendActivity;
import cn.rongcloud.rce.ui.contact.MyFriendsListActivity;
import cn.rongcloud.rce.ui.contact.NewFriendsListActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.group.ChangeGroupNameActivity;
import cn.rongcloud.rce.ui.group.ChooseNewOwnerActivity;
import cn.rongcloud.rce.ui.setting.SetUserProfileActivity;
import cn.rongcloud.rce.ui.group.GroupJoinApprovalListActivity;
import cn.rongcloud.rce.ui.group.GroupManagementActivity;
import cn.rongcloud.rce.ui.group.GroupMuteActivity;
import cn.rongcloud.rce.ui.group.GroupNoticeActivity;
import cn.rongcloud.rce.ui.group.GroupNoticeEditActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/** Friends and group management screens against the replacement servers (张三, u1, manages 周末羽毛球, g2). */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupScreensTest {
    /**
     * Started anew before each test and stopped after it; OtherUser reads the app-server URL from
     * this field, which is why OtherUser is an inner class and not a static one.
     */
    private ReplacementServer server;
    private RceLibrary library;

    @Before
    public void setUp() throws Exception {
        server = RceLibrary.startServers();
        // The app is started against the servers just launched, so the servers must be up before
        // this call.
        library = RceLibrary.startApp(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void friendInviteIsAcceptedFromTheNewFriendsList() throws Exception {
        // The app is logged in as the invitee, u2, while the inviter's side runs through
        // OtherUser.
        library.login("lisi", "ls-123456");
        OtherUser zhangsan = new OtherUser("zhangsan", "zs-123456");

        // The invite comes from the other user over HTTP so that it reaches the app as an incoming
        // request. Waiting for an unread count of 1 makes sure it has arrived before the list
        // screen is built.
        zhangsan.call("POST", "/friends/invite", "{\"id\":\"u2\",\"content\":\"我是张三\"}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FriendTask.getInstance().getFriendRequestUnreadCount() == 1;
            }
        });
        NewFriendsListActivity requests = Robolectric.buildActivity(NewFriendsListActivity.class).setup().get();
        final ListView list = (ListView) requests.findViewById(R.id.list_new_friends);
        awaitRow(list, "我是张三");
        // Tapping the inviter's row must open the user detail screen for the sender, u1.
        list.performItemClick(null, StartScreensTest.row(list, "张三"), 0);
        Intent detail = shadowOf(requests).getNextStartedActivity();
        assertEquals("u1", detail.getStringExtra(Const.USER_ID));
        final Activity user = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        final String accept = user.getString(R.string.rce_friends_request_agreed);
        // The detail screen loads asynchronously, so the test waits until the friend button is
        // visible and labelled with the accept string before it taps the button.
        await(new Callable<Boolean>() {
            public Boolean call() {
                TextView button = (TextView) user.findViewById(R.id.button_friend);
                return button != null && button.getVisibility() == View.VISIBLE && accept.equals(button.getText().toString());
            }
        });

        user.findViewById(R.id.button_friend).performClick();

        // The toast alone is not enough: the friend row is stored later, so the test also waits
        // for it.
        awaitToast(user.getString(R.string.rce_request_friend_accepted));
        awaitFriendRow("u1");
        // The inviter's own friend list, fetched over HTTP, must now contain u2, which shows the
        // acceptance reached the server.
        assertTrue(zhangsan.call("GET", "/friends?version=0", null).contains("\"id\":\"u2\""));
    }

    @Test
    public void friendRequestAndAcceptanceReachUsersWhoWereLoggedOut() throws Exception {
        // u1 sends a request to u3 while u3 is logged out. u3 then logs in and accepts, and
        // finally u1 logs back in and must see u3 as a friend.
        library.login("zhangsan", "zs-123456");
        // 王五's profile (as found by his number) → options → 加为好友.
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra(Const.USER_ID, "u3")).setup().get();
        // The option button depends on u3's staff record, so the test waits until it is in the
        // local database. It then idles the main looper so that the profile has applied the
        // record.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UserTask.getInstance().getStaffInfoFromDB("u3") != null;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        profile.onOptionClick();
        // The options screen is started for a result, so it is taken from the started-for-result
        // queue, not the plain one.
        Activity options = Robolectric.buildActivity(SetUserProfileActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        options.findViewById(R.id.liv_add_friend).performClick();
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        ((EditText) invite.findViewById(R.id.rce_edit_content)).setText("王五你好，周五一起打羽毛球吧");
        // A tap within half a second of the clock's start counts as a double tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        invite.findViewById(R.id.rce_right_title).performClick();
        awaitToast(invite.getString(R.string.rce_request_friend_success));
        // Logging out here means u3 is not logged in when the request is sent, so it must be
        // delivered at u3's next login.
        library.logout();

        library.login("wangwu", "ww-123456");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FriendTask.getInstance().getFriendRequestUnreadCount() == 1;
            }
        });
        NewFriendsListActivity requests = Robolectric.buildActivity(NewFriendsListActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.list_new_friends);
        awaitRow(list, "王五你好，周五一起打羽毛球吧");
        awaitRow(list, "张三");
        // This taps position 0, so it relies on the request being the first row; the two waits
        // above confirm that the request's text and sender are in the list.
        list.performItemClick(null, 0, 0);
        final Activity user = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                TextView button = (TextView) user.findViewById(R.id.button_friend);
                return button != null && button.getVisibility() == View.VISIBLE
                        && user.getString(R.string.rce_friends_request_agreed).equals(button.getText().toString());
            }
        });
        user.findViewById(R.id.button_friend).performClick();
        awaitToast(user.getString(R.string.rce_request_friend_accepted));
        // After accepting, u3 must see u1 as a friend, both in the stored friend row and in the
        // friends screen.
        awaitFriend("u1", "张三");
        library.logout();

        library.login("zhangsan", "zs-123456");
        // 张三 calls 王五 by the alias he gave him.
        awaitFriend("u3", "王老师");
    }

    @Test
    public void joinVerificationOnMakesAnInviteWaitForTheManagersApproval() throws Exception {
        library.login("zhangsan", "zs-123456");
        GroupManagementActivity management = Robolectric.buildActivity(GroupManagementActivity.class,
                new Intent().putExtra(Const.GROUP_ID, "g2")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The switch sits inside the join-validation row, so the click goes to that row's
        // switch_button.
        management.findViewById(R.id.groupJoinValidation).findViewById(R.id.switch_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return groupFromServer("g2").getJoinVerify() == GroupTask.GroupJoinVerify.VERIFY_ON;
            }
        });
        String invited = new OtherUser("lisi", "ls-123456").call("POST", "/groups/g2/invite", "{\"ids\":[\"u5\"]}");
        // The invite response must carry the flag exactly as the server spells it,
        // "needJoniPermit":1. The body is used as the assertion message.
        assertTrue(invited, invited.contains("\"needJoniPermit\":1"));
        // The group must have exactly 3 members: the invitee u5 is not added while approval is
        // pending.
        assertEquals(3, groupFromServer("g2").getMembers().size());

        GroupJoinApprovalListActivity approvals = Robolectric.buildActivity(GroupJoinApprovalListActivity.class).setup().get();
        final ListView list = (ListView) approvals.findViewById(R.id.rce_group_receiver_list);
        awaitRow(list, "钱七");
        // The row is rendered through the adapter so its texts can be read and its statusView
        // tapped.
        View request = list.getAdapter().getView(StartScreensTest.row(list, "钱七"), null, list);
        assertTrue(StartScreensTest.texts(request).contains(approvals.getString(R.string.rce_group_pending_approval)));
        request.findViewById(R.id.statusView).performClick();

        await(new Callable<Boolean>() {
            public Boolean call() {
                // This checks row 0 only, so it assumes the request is the first row of the
                // approval list.
                return StartScreensTest.texts(list.getAdapter().getView(0, null, list)).contains(list.getContext().getString(R.string.rce_group_approved));
            }
        });
        List<String> members = new ArrayList<>();
        for (GroupMemberInfo member : groupFromServer("g2").getMembers()) {
            members.add(member.getName());
        }
        // The member names are collected from the server's copy of the group, so the approved
        // invitee must be there by name.
        assertTrue(members.toString(), members.contains("钱七"));
    }

    @Test
    public void muteAllIsKeptAndAnnouncedToTheMembers() throws Exception {
        library.login("zhangsan", "zs-123456");
        GroupMuteActivity mute = Robolectric.buildActivity(GroupMuteActivity.class,
                new Intent().putExtra(Const.GROUP_ID, "g2")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Turning on mute-all must both update the server and send a group notification to the
        // other members.
        mute.findViewById(R.id.groupAllMute).findViewById(R.id.switch_button).performClick();

        await(new Callable<Boolean>() {
            public Boolean call() {
                // The test scans the messages IMServer holds for member u4 in g2's group
                // conversation until one is a mute-open GroupNotifyMessage.
                for (Message message : IMServer.getMessages("u4", Conversation.ConversationType.GROUP, "g2")) {
                    if (message.getContent() instanceof GroupNotifyMessage && ((GroupNotifyMessage) message.getContent())
                            .getActionType() == GroupNotifyMessage.GroupActionType.ACTION_MUTE_OPEN) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(GroupTask.GroupMuteStatus.MUTE_ON, groupFromServer("g2").getGroupMuteStatus());
    }

    @Test
    public void publishedNoticeReachesTheMembersAndShows() throws Exception {
        library.login("zhangsan", "zs-123456");
        groupFromServer("g2");
        GroupNoticeActivity notice = Robolectric.buildActivity(GroupNoticeActivity.class,
                new Intent().putExtra(Const.GROUP_ID, "g2")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The right-hand title text on the notice screen opens the notice editor.
        notice.findViewById(R.id.tv_right_text).performClick();
        GroupNoticeEditActivity edit = Robolectric.buildActivity(GroupNoticeEditActivity.class,
                shadowOf(notice).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.editText_notice)).setText("周六上午九点集合");

        edit.findViewById(R.id.tv_right_text).performClick();
        // Publishing asks for confirmation, and the positive button of the latest dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();

        awaitToast(edit.getString(R.string.rce_group_notice_publish_success));
        // get(0) assumes the notice is the first message that member u2 holds in g2.
        Message received = IMServer.getMessages("u2", Conversation.ConversationType.GROUP, "g2").get(0);
        assertEquals("周六上午九点集合", ((GroupNoticeMessage) received.getContent()).getContent());
        // A fresh notice screen must load and show the text that was just published.
        GroupNoticeActivity shown = Robolectric.buildActivity(GroupNoticeActivity.class,
                new Intent().putExtra(Const.GROUP_ID, "g2")).setup().get();
        final TextView content = (TextView) shown.findViewById(R.id.rce_group_notice_content);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "周六上午九点集合".equals(content.getText().toString());
            }
        });
    }

    @Test
    public void ownershipIsTransferredToTheChosenMember() throws Exception {
        library.login("zhangsan", "zs-123456");

        ChooseNewOwnerActivity choose = chooseNewOwner("g2", "李四");

        awaitToast(choose.getString(R.string.rce_group_owner_transfer_success));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // After the transfer the server must report u2 as the manager of g2.
        assertEquals("u2", groupFromServer("g2").getManagerId());
    }

    @Test
    public void onlyTheOwnerMayTransferTheGroup() throws Exception {
        // u1 tries to transfer g1, whose manager is u3, so the server must refuse.
        library.login("zhangsan", "zs-123456");

        ChooseNewOwnerActivity choose = chooseNewOwner("g1", "李四");

        awaitToast(choose.getString(R.string.rce_group_owner_transfer_fail));
        // The refusal leaves the manager unchanged.
        assertEquals("u3", groupFromServer("g1").getManagerId());
    }

    @Test
    public void aOneCharacterNameSavedFromTheBackPromptIsRefused() throws Exception {
        library.login("zhangsan", "zs-123456");
        ChangeGroupNameActivity change = Robolectric.buildActivity(ChangeGroupNameActivity.class,
                new Intent().putExtra(Const.GROUP_NAME, "周末羽毛球").putExtra(Const.TARGET_ID, "g2")).setup().get();
        ((ClearWriteEditText) change.findViewById(R.id.changeGroupName)).setText("羽");

        // Going back with an edited name brings up a save prompt. Confirming it tries to save the
        // one-character name, which the length check rejects.
        change.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();

        awaitToast(change.getString(R.string.rce_group_name_length_error));
        // The server keeps the old name because the save was refused.
        assertEquals("周末羽毛球", groupFromServer("g2").getName());
    }

    /** Opens the owner choice of a group, taps the member and confirms. */
    private static ChooseNewOwnerActivity chooseNewOwner(String groupId, String name) throws Exception {
        ChooseNewOwnerActivity choose = Robolectric.buildActivity(ChooseNewOwnerActivity.class,
                new Intent().putExtra(Const.GROUP_ID, groupId)).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.list_group_choose_new_owner);
        awaitRow(list, name);
        list.performItemClick(null, StartScreensTest.row(list, name), 0);
        // The confirmation dialog is the most recent one. The activity is returned so that the
        // caller can wait for the toast and check its result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        return choose;
    }

    /** Waits until the friend's row is stored, then opens 我的好友 and waits until it shows him. */
    private static void awaitFriend(String id, final String shown) throws Exception {
        awaitFriendRow(id);
        final MyFriendsListActivity friends = Robolectric.buildActivity(MyFriendsListActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MainScreenTest.row((android.support.v7.widget.RecyclerView) friends.findViewById(R.id.list_friends), shown) != null;
            }
        });
    }

    /** The friend row is stored when the friend's info arrives, after the accept's toast. */
    private static void awaitFriendRow(final String id) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The list collects the asynchronous callback's answer, because an anonymous class
                // can only use effectively final locals.
                final List<Boolean> friend = new ArrayList<>();
                FriendTask.getInstance().isFriend(id, new SimpleResultCallback<Boolean>() {
                    public void onSuccess(Boolean isFriend) {
                        friend.add(isFriend);
                    }
                });
                // The inner wait blocks until isFriend has called back; only onSuccess fills the
                // list.
                await(new Callable<Boolean>() {
                    public Boolean call() {
                        return !friend.isEmpty();
                    }
                });
                // Returning false keeps the outer wait polling, so each round asks FriendTask
                // again until the row says u1 and the id are friends.
                return friend.get(0);
            }
        });
    }

    private static GroupInfo groupFromServer(String groupId) throws Exception {
        // The callback fills this list, and the first group info it receives is returned once the
        // wait sees it non-empty.
        final List<GroupInfo> found = new ArrayList<>();
        GroupTask.getInstance().getGroupInfoFromServer(groupId, new SimpleResultCallback<GroupInfo>() {
            public void onSuccess(GroupInfo info) {
                found.add(info);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !found.isEmpty();
            }
        });
        return found.get(0);
    }

    /** Another user's client, calling the app server directly. */
    private final class OtherUser {
        private final OkHttpClient http = new OkHttpClient();
        private String cookie;

        /**
         * Logging in at construction stores the session cookie, so every later call is made as
         * this account.
         */
        OtherUser(String account, String password) throws Exception {
            call("POST", "/user/login", new JSONObject().put("username", account).put("password", password).toString());
        }

        String call(String method, String path, String json) throws Exception {
            // A null json gives a request with no body, which OkHttp needs for GET. Each other
            // method in these tests passes JSON.
            Request.Builder request = new Request.Builder().url(server.getAppServerUrl() + path)
                    .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            // Try-with-resources closes the response after its body has been read.
            try (Response response = http.newCall(request.build()).execute()) {
                String header = response.header("Set-Cookie");
                // Only the part of Set-Cookie before the first ';' is kept, dropping attributes:
                // for example "sid=abc; Path=/" gives "sid=abc". A response without the header
                // keeps the previous cookie.
                cookie = header == null ? cookie : header.split(";")[0];
                String body = response.body().string();
                // Each response body must contain "code":10000, or the call fails with the body as
                // the assertion message.
                assertTrue(body, body.contains("\"code\":10000"));
                return body;
            }
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        RceLibrary.await(done);
    }

    private static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that is replaced by a
                // later one before a poll is not seen.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void awaitRow(final ListView list, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A non-negative index from StartScreensTest.row counts as found.
                return StartScreensTest.row(list, text) >= 0;
            }
        });
    }
}
