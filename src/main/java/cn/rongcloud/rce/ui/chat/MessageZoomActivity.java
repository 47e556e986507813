/*
 * Shows one message's text enlarged: the Message arrives as a parcelable intent extra under
 * MESSAGEZOOM, and tapping the layout closes the screen with a fade.
 */
package cn.rongcloud.rce.ui.chat;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * MessageZoomActivity 描述: 消息放大界面
 */
public class MessageZoomActivity extends BaseNoActionbarActivity {

    private TextView zoomTxt;

    /**
     * Intent extra key under which callers must put the Message to display.
     */
    public static final String MESSAGEZOOM = "MessageAmplification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_zoom);
        initView();

        Message message = getIntent().getParcelableExtra(MESSAGEZOOM);
        // With no extra, or content that is neither a text nor a group notice message, the text
        // view stays as the layout left it.
        if ( null != message) {
            if (message.getContent() instanceof TextMessage) {
                TextMessage mTxtMsg = (TextMessage) message.getContent();
                zoomTxt.setText(new SpannableString(AndroidEmoji.ensure(mTxtMsg.getContent())));
            } else if (message.getContent() instanceof GroupNoticeMessage) {
                GroupNoticeMessage mGroupMsg = (GroupNoticeMessage) message.getContent();
                // Group notices get a localized label string placed before the notice text.
                zoomTxt.setText(getResources().getString(R.string.rce_group_notice_all)+new SpannableString(AndroidEmoji.ensure(mGroupMsg.getContent())));
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        zoomTxt = (TextView) findViewById(R.id.zoom_txt);
        LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoom_layout);
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so closing uses the fade animations instead of the
                // default transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
