/*
 * Exercises the main screen's tabs, title bar and "+" menu, and the screens they lead to, with the
 * app logged in as u1 on servers started fresh for each test. A test either clicks on the main
 * screen and reads the intent it started, or builds the target activity directly from a hand-made
 * intent. The result of one screen is handed back to the screen before it with receiveResult. The
 * static row helper finds a RecyclerView item by its text by binding every position through the
 * adapter, and FriendGroupScreensTest reuses it; ListView rows are found through StartScreensTest
 * instead.
 */
package cn.rongcloud.rce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.RceLibrary;
import cn.rongcloud.rce.ui.chat.PrivateChatAddMemberActivity;
import cn.rongcloud.rce.ui.chat.PrivateChatDetailActivity;
import cn.rongcloud.rce.ui.contact.MyGroupActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.forward.ForwardSelectGroupActivity;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.group.GroupJoinApprovalListActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.group.SetGroupInfoActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/** The main screen's tabs, title bar and "+" menu, and the screens they open, on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ReplacementServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = RceLibrary.startServers();
        RceLibrary library = RceLibrary.startApp(server);
        library.login("zhangsan", "zs-123456");
        // The main screen is built only after login, so it starts with the logged-in user's data.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactsTabShowsTheOrganisationAndTheStarContacts() throws Exception {
        RecyclerView contacts = contactsTab();

        // All four rows must be present at the same time. The title must read contacts and the
        // conversation list must be hidden, which shows the contacts tab replaced it.
        awaitRows(contacts, "云帆科技", "我的部门", "李四", "赵六");
        assertEquals(main.getString(R.string.rce_main_contacts), ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
        assertFalse(main.findViewById(io.rong.imkit.R.id.rc_list).isShown());
    }

    @Test
    public void searchButtonOpensTheGlobalSearch() {
        main.findViewById(R.id.imgbtn_main_search).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Without a TYPE extra, the search screen is opened in its default, global mode.
        assertFalse(next.hasExtra(SearchActivity.TYPE));
    }

    @Test
    public void createGroupFromThePlusMenuCreatesTheGroupOfThePickedMembers() throws Exception {
        CreateGroupActivity picker = Robolectric.buildActivity(CreateGroupActivity.class, plusMenu(R.id.menuItemCreateGroup)).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        awaitRows(list, "李四", "赵六");
        // With none picked the picker refuses to confirm.
        assertFalse(picker.findViewById(R.id.confirmButton).isClickable());

        row(list, "李四").performClick();
        row(list, "赵六").performClick();
        picker.findViewById(R.id.confirmButton).performClick();

        // Confirming the picked members starts the set-info screen for a result.
        Intent setInfo = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(SetGroupInfoActivity.class.getName(), setInfo.getComponent().getClassName());
        Intent created = createGroup(setInfo);
        // The default group name joins the creator's and the picked members' names with "、", in
        // that order.
        assertEquals("张三、李四、赵六", created.getStringExtra(Const.NAME));
        // Handing the created group back to the picker makes it open the group's conversation by
        // its targetId and then finish.
        shadowOf(picker).receiveResult(setInfo, Activity.RESULT_OK, created);
        assertTrue(shadowOf(picker).getNextStartedActivity().getData().toString().contains("targetId=" + created.getStringExtra(Const.TARGET_ID)));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void newGroupScreenOffersToUploadAPortrait() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGroupInfoActivity.class);
        // The set-info screen is built directly with the IDs of two members.
        intent.putStringArrayListExtra(SetGroupInfoActivity.GROUP_MEMBERS, new ArrayList<>(Arrays.asList("u2", "u4")));
        SetGroupInfoActivity screen = Robolectric.buildActivity(SetGroupInfoActivity.class, intent).setup().get();

        assertTrue(screen.findViewById(R.id.addGroupPortrait).isShown());
    }

    @Test
    public void addFriendFromThePlusMenuOpensTheAddFriendSearch() {
        Intent search = plusMenu(R.id.menuItemAddFriend);

        assertEquals(SearchActivity.TYPE_ADD_FRIENDS_SEARCH, search.getIntExtra(SearchActivity.TYPE, 0));
        // Only checks that the search screen starts in add-friend mode without throwing.
        Robolectric.buildActivity(SearchActivity.class, search).setup();
    }

    @Test
    public void myGroupsListsTheFavouriteGroups() throws Exception {
        RecyclerView contacts = contactsTab();
        awaitRows(contacts, main.getString(R.string.rce_contact_my_groups));

        row(contacts, main.getString(R.string.rce_contact_my_groups)).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyGroupActivity.class.getName(), next.getComponent().getClassName());
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class, next).setup().get();
        awaitRows((RecyclerView) groups.findViewById(R.id.recyclerView), "周末羽毛球");
    }

    @Test
    public void groupsPickedToForwardToAreHandedBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardSelectGroupActivity.class);
        intent.putExtra(ForwardConst.IS_MULTI_SELECT, true);
        ForwardSelectGroupActivity pick = Robolectric.buildActivity(ForwardSelectGroupActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) pick.findViewById(R.id.rv_select_forward_group_view);
        awaitRows(list, "周末羽毛球");

        row(list, "周末羽毛球").performClick();
        assertTrue(pick.findViewById(R.id.tv_ok).isShown());
        pick.findViewById(R.id.tv_ok).performClick();

        // Exactly one group, g2, must come back in the result.
        ArrayList<SelectedContactInfo> picked = shadowOf(pick).getResultIntent().getParcelableArrayListExtra(ForwardConst.SELECTED_BACK);
        assertEquals("g2", picked.get(0).getId());
        assertEquals(1, picked.size());
        // A new pick starts from nothing.
        ForwardSelectGroupActivity again = Robolectric.buildActivity(ForwardSelectGroupActivity.class, intent).setup().get();
        again.findViewById(R.id.tv_ok).performClick();
        assertTrue(shadowOf(again).getResultIntent().getParcelableArrayListExtra(ForwardConst.SELECTED_BACK).isEmpty());
    }

    @Test
    public void approvalRobotsConversationOpensTheApprovalsAndOthersTheirChat() throws Exception {
        // One message comes from the approval robot and one from u2. The list must show the
        // robot's message text and u2's name.
        IMServer.deliver("robot_group_approval", "u1", Conversation.ConversationType.PRIVATE, "robot_group_approval", TextMessage.obtain("王五 申请加入 研发中心"));
        IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2", TextMessage.obtain("你好"));
        final ListView list = (ListView) main.findViewById(io.rong.imkit.R.id.rc_list);
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return StartScreensTest.row(list, "王五 申请加入 研发中心") >= 0 && StartScreensTest.row(list, "李四") >= 0;
            }
        });

        tap(list, "王五 申请加入 研发中心");
        assertEquals(GroupJoinApprovalListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(list, "李四");
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("targetId=u2"));
    }

    @Test
    public void addingAMemberToAPrivateChatCreatesTheGroup() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatDetailActivity.class);
        intent.putExtra(Const.TARGET_ID, "u2");
        intent.putExtra(Const.NAME, "李四");
        PrivateChatDetailActivity detail = Robolectric.buildActivity(PrivateChatDetailActivity.class, intent).setup().get();

        detail.findViewById(R.id.liv_add_member).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PrivateChatAddMemberActivity.class.getName(), pick.getComponent().getClassName());
        PrivateChatAddMemberActivity picker = Robolectric.buildActivity(PrivateChatAddMemberActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        awaitRows(list, "赵六");
        row(list, "赵六").performClick();
        picker.findViewById(R.id.confirmButton).performClick();

        // The picker's result is handed back to the private-chat detail, which then creates the
        // group and finishes.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        final PrivateChatDetailActivity waiting = detail;
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return waiting.isFinishing();
            }
        });
        // The next screen must be a group conversation, not the private one.
        assertTrue(shadowOf(detail).getNextStartedActivity().getData().toString().contains("conversation/group"));
    }

    /** Shows the contacts tab and hands over its list. */
    private RecyclerView contactsTab() {
        main.findViewById(R.id.tv_main_tab_contacts).performClick();
        // Idling the main looper lets the tab switch finish before its list is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list is the RecyclerView that StartScreensTest.find locates inside the main content
        // area.
        return (RecyclerView) StartScreensTest.find(main.findViewById(R.id.rce_main_content), RecyclerView.class);
    }

    /** Taps "+" and the menu item, and hands over the screen that it opened. */
    private Intent plusMenu(int item) {
        main.findViewById(R.id.tv_main_add).performClick();
        // The "+" menu is a popup window, so the item is found in the application's latest popup
        // and not in the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Creates the group on the set-info screen and hands over its result. */
    private static Intent createGroup(Intent setInfo) throws Exception {
        final SetGroupInfoActivity screen = Robolectric.buildActivity(SetGroupInfoActivity.class, setInfo).setup().get();
        final ImageView portrait = (ImageView) screen.findViewById(R.id.groupPortrait);
        // The portrait is compared by object identity with the drawable shown at the start, so any
        // replaced drawable counts as loaded.
        final Drawable placeholder = portrait.getDrawable();
        // The members' portrait shows once their staff records are loaded.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return portrait.getDrawable() != placeholder;
            }
        });
        screen.findViewById(R.id.bt_create_group).performClick();
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The set-info screen must finish with RESULT_OK. Its result intent carries the group's
        // name and targetId.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private static void awaitRows(final RecyclerView list, final String... texts) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                for (String text : texts) {
                    // A single missing text fails the round, so the wait ends only when every text
                    // has a row.
                    if (row(list, text) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The bound view of the list row that shows text, or null. */
    static View row(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading attached
            // children, so rows outside the visible area are found too. The first match is
            // returned.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (StartScreensTest.texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static void tap(ListView list, String text) {
        int row = StartScreensTest.row(list, text);
        // The row view is rendered through getView and passed to performItemClick with its
        // position, as a real tap on the list would be.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }
}
