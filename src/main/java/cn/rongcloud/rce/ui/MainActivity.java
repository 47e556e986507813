package cn.rongcloud.rce.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.chat.ChatsFragment;
import cn.rongcloud.rce.ui.chat.RceChatsFragment;

/**
 * The main screen after login: the conversation list (RceChatsFragment) above a tab bar whose
 * conversations tab shows the unread count.
 */
public class MainActivity extends BaseActivity implements ChatsFragment.IUnreadMessageListener {
    private TextView unreadCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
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
    public void onCountChanged(int count) {
        unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadCountView.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
