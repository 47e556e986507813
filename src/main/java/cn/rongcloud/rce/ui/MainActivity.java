package cn.rongcloud.rce.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.ui.chat.ChatsFragment;
import cn.rongcloud.rce.ui.chat.RceChatsFragment;

/**
 * The main screen after login: the conversation list (RceChatsFragment) above a tab bar whose
 * conversations tab shows the unread count. It hears the login state while it lives, so a re-login
 * (an expired session, a changed password) brings up BaseActivity's dialog to the login screen.
 */
public class MainActivity extends BaseActivity implements ChatsFragment.IUnreadMessageListener {
    private TextView unreadCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        AuthTask.getInstance().addLoginStateObserver(this);
        setContentView(R.layout.rce_activity_main);
        unreadCountView = (TextView) findViewById(R.id.tv_main_unread_count);
        // A new list each time: RceChatsFragment needs init before it is shown.
        RceChatsFragment chatsFragment = new RceChatsFragment();
        chatsFragment.init(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.rce_main_content, chatsFragment).commit();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_main_chats);
        findViewById(R.id.imgbtn_nav_back).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        AuthTask.getInstance().removeLoginStateObserver(this);
        super.onDestroy();
    }

    @Override
    public void onCountChanged(int count) {
        unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadCountView.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
