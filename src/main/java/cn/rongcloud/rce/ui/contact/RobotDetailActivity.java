/*
 * Shows a robot account's profile and opens a private chat with it. onCreate reads the user id and
 * portrait URL from the intent, binds the views, fills the title and description, and then renders
 * them. This order matters because updateViews reads the fields that initVariables sets. Only the
 * file transfer robot, matched by the id from FeatureConfigManager, gets a localized name and
 * description. Any other robot keeps empty strings, which hides the description line. Tapping send
 * starts the conversation and closes this screen.
 */
package cn.rongcloud.rce.ui.contact;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

public class RobotDetailActivity extends BaseActivity {

    private String userId;
    /**
     * Title and description default to empty strings, so updateViews can still render them and
     * test them when no robot match sets them.
     */
    private String title = "";
    private String description = "";
    private String portrait = "";
    private AsyncImageView portraitView;
    private TextView nameView;
    private TextView descriptionView;
    private Button sendMessageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_detail_info);
        userId = getIntent().getStringExtra(Const.USER_ID);
        portrait = getIntent().getStringExtra(Const.PORTRAIT);
        initViews();
        initVariables();
        updateViews();

        // This looks up the same btn_send view as initViews, so this listener replaces the one set
        // there. Both listeners open the same private conversation and then finish.
        Button sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMTask.IMKitApi.startConversation(RobotDetailActivity.this,
                        Conversation.ConversationType.PRIVATE, userId, title);
                finish();
            }
        });
    }

    private void initViews() {
        portraitView = (AsyncImageView) findViewById(R.id.img_portrait);
        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_detail);
        sendMessageButton = (Button) findViewById(R.id.btn_send);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMTask.IMKitApi.startConversation(RobotDetailActivity.this,
                        Conversation.ConversationType.PRIVATE, userId, title);
                finish();
            }
        });
    }

    private void initVariables() {
        // Only an exact id match with the configured file transfer robot fills in title and
        // description.
        if (userId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            title = getResources().getString(R.string.rce_file_transfer);
            description = getResources().getString(R.string.rce_file_transfer_description);
        }
    }

    private void updateViews() {
        portraitView.setAvatar(Uri.parse(portrait));
        nameView.setText(title);
        // The description row is shown only when text is set, so other robots show just the
        // portrait and name.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The custom action bar layout supplies its own back button, which is wired here to close
        // the screen.
        View backButton = actionBar.setActionBar(R.layout.rce_actionbar_option_text)
                .findViewById(R.id.imgbtn_custom_nav_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
