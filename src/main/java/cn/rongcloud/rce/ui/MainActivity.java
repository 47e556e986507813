/*
 * Sets up the screen shown after login. onCreate registers this activity with the login-state
 * observers of AuthTask and the conversation-click observers of IMTask, lays out the tab bar and
 * puts the conversation list into the content area, and onCreateActionBar wires the title bar. One
 * onClick serves the tabs, the title-bar buttons and the items of the "+" menu, because the menu
 * is given this activity as its item listener. The contacts fragment is added on first use, and
 * after that the two fragments are only shown or hidden, so each keeps its state. onDestroy
 * removes both observers that onCreate added.
 */
package cn.rongcloud.rce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.qrcode.QRCodeScanActivity;
import cn.rongcloud.rce.ui.chat.ChatsFragment;
import cn.rongcloud.rce.ui.chat.RceChatsFragment;
import cn.rongcloud.rce.ui.contact.ContactFragment;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.group.GroupJoinApprovalListActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.widget.OptionMenu;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/**
 * The main screen after login: the conversation list (RceChatsFragment) and the contacts
 * (ContactFragment) above a tab bar whose conversations tab shows the unread count; the title bar
 * has the global search and the "+" OptionMenu (create group, add friend, scan). It hears the
 * login state while it lives, so a re-login (an expired session, a changed password) brings up
 * BaseActivity's dialog to the login screen, and the conversation clicks, so the join-approval robot's conversation opens the
 * approvals.
 */
public class MainActivity extends BaseActivity implements ChatsFragment.IUnreadMessageListener,
        IMTask.ConversationClickObserver, View.OnClickListener {
    private TextView unreadCountView;
    private TextView titleView;
    private RceChatsFragment chatsFragment;
    private ContactFragment contactFragment;
    private OptionMenu optionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate has already finished the activity, return before registering any
        // observer or inflating the layout.
        if (isFinishing()) {
            return;
        }
        AuthTask.getInstance().addLoginStateObserver(this);
        IMTask.getInstance().addConversationClickObserver(this);
        setContentView(R.layout.rce_activity_main);
        unreadCountView = (TextView) findViewById(R.id.tv_main_unread_count);
        findViewById(R.id.ll_main_tab_chats).setOnClickListener(this);
        findViewById(R.id.tv_main_tab_contacts).setOnClickListener(this);
        // A new list each time: RceChatsFragment needs init before it is shown.
        chatsFragment = new RceChatsFragment();
        chatsFragment.init(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.rce_main_content, chatsFragment).commit();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        View bar = actionBar.setActionBar(R.layout.rce_actionbar_main);
        titleView = (TextView) bar.findViewById(R.id.tv_main_title);
        bar.findViewById(R.id.imgbtn_main_search).setOnClickListener(this);
        bar.findViewById(R.id.tv_main_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_main_tab_chats || id == R.id.tv_main_tab_contacts) {
            showTab(id == R.id.tv_main_tab_contacts);
        } else if (id == R.id.imgbtn_main_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.tv_main_add) {
            // A new OptionMenu is made on each "+" tap, and the field keeps the latest one so the
            // item branches below can dismiss it before opening another screen.
            optionMenu = new OptionMenu(this);
            optionMenu.setOnItemClickListener(this);
            optionMenu.showAsDropDown(v);
        } else if (id == R.id.menuItemCreateGroup) {
            optionMenu.dismiss();
            startActivity(new Intent(this, CreateGroupActivity.class));
        } else if (id == R.id.menuItemAddFriend) {
            optionMenu.dismiss();
            // Add friend reuses the search screen in its add-friends mode and passes the hint
            // string as "search_text".
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_ADD_FRIENDS_SEARCH);
            intent.putExtra("search_text", getString(R.string.rce_hint_search_friends));
            startActivity(intent);
        } else if (id == R.id.menuItemStartScanning) {
            optionMenu.dismiss();
            startActivity(new Intent(this, QRCodeScanActivity.class));
        }
    }

    /** Shows the contacts or the conversations; the contacts are made on their first showing. */
    private void showTab(boolean contacts) {
        titleView.setText(contacts ? R.string.rce_main_contacts : R.string.rce_main_chats);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Example: on the first tap on contacts, contactFragment is null, so one transaction adds
        // it, shows it and hides the chats. A later tap on chats hides the contacts and shows the
        // chats. Tapping chats before contacts was ever opened only shows the chats.
        if (contacts && contactFragment == null) {
            contactFragment = new ContactFragment();
            transaction.add(R.id.rce_main_content, contactFragment);
        }
        if (contactFragment != null) {
            if (contacts) {
                transaction.show(contactFragment);
            } else {
                transaction.hide(contactFragment);
            }
        }
        (contacts ? transaction.hide(chatsFragment) : transaction.show(chatsFragment)).commit();
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation info) {
        // Only a private conversation whose target id equals the approval robot's id is taken over
        // here: it opens the join-approval list and returns true. Every other conversation returns
        // false and is left unhandled here.
        if (info.getConversationType() == Conversation.ConversationType.PRIVATE
                && info.getConversationTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
            startActivity(new Intent(this, GroupJoinApprovalListActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        // Portrait clicks are never handled by this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops both registrations made in onCreate, so the task singletons stop calling back into
        // this destroyed screen.
        AuthTask.getInstance().removeLoginStateObserver(this);
        IMTask.getInstance().removeConversationClickObserver(this);
        super.onDestroy();
    }

    @Override
    public void onCountChanged(int count) {
        // Example: a count of 0 hides the badge, 42 shows "42", and 150 shows "99+", so the badge
        // never grows past three characters.
        unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadCountView.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
