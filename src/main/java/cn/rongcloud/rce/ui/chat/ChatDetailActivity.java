/*
 * Runs the settings screen for one conversation, identified by the type and target id taken from
 * the launching intent. initCommonView must run after a layout with the referenced view ids is in
 * place. It fetches the conversation's pinned and muted flags, presets both switches, and only
 * then attaches their listeners. A switch change is throttled, sent through ConversationTask, and
 * copied into the local IM kit only when that call reports true. Clicks clear the chat history or
 * open the file list and picture preview screens for the same conversation.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.file.FileListActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onCreate fills these two fields, and every request below reads them. They must therefore be
     * set before initCommonView or any click is handled.
     */
    public String targetId;
    public Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // If the extra is missing this defaults to 0, and setValue maps the int back to the enum.
        int type = data.getIntExtra(Const.CONVERSATION_TYPE, 0);
        conversationType = Conversation.ConversationType.setValue(type);
        targetId = data.getStringExtra(Const.TARGET_ID);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The option button is hidden, so this screen shows only a title.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_chat_title));
    }

    /**
     * The switches are preset with the fetched state before any change listener is attached, so
     * the presetting never sends a request. On failure the listeners are still attached, so the
     * switches keep working from their default unchecked state.
     */
    public void initCommonView() {
        final ListItemSwitchButton switchButtonSetTOP = (ListItemSwitchButton) findViewById(R.id.setChatTop);
        final ListItemSwitchButton switchButtonDND = (ListItemSwitchButton) findViewById(R.id.setChatNotifyState);

        findViewById(R.id.clearChatMessage).setOnClickListener(this);
        findViewById(R.id.itv_msg_file).setOnClickListener(this);
        findViewById(R.id.itv_msg_images).setOnClickListener(this);

        ConversationTask.getInstance().getConversationInfo(conversationType, targetId, new SimpleResultCallback<ConversationInfo>() {
            @Override
            public void onSuccessOnUiThread(ConversationInfo conversationInfo) {
                // A null result leaves both switches unchecked but still wires them up.
                if (conversationInfo != null) {
                    if (conversationInfo.isTop()) {
                        switchButtonSetTOP.setCheckedImmediately(true);
                    }
                    if (conversationInfo.isMute()) {
                        switchButtonDND.setCheckedImmediately(true);
                    }
                }
                initSetChatToTop(switchButtonSetTOP);
                initChatNotifyState(switchButtonDND);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                initSetChatToTop(switchButtonSetTOP);
                initChatNotifyState(switchButtonDND);
                // The base failure handling runs only after the listeners are installed.
                super.onFailOnUiThread(errorCode);
            }
        });
    }

    private void initSetChatToTop(final ListItemSwitchButton switchButtonSetTOP) {
        switchButtonSetTOP.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // The throttle key is fixed per operation and the period is 1000 ms in PERIOD_LAST
                // mode, so rapid toggling is grouped by the throttle rather than sent flip by
                // flip. Each submission captures its own isChecked.
                FastOperationsThrottle.getInstance().submitOperation("setConversationTop", FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000L, new Runnable() {
                    @Override
                    public void run() {
                        ConversationTask.getInstance().setConversationTop(conversationType, targetId, isChecked, new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                // The local kit state follows only a confirmed true result. On
                                // false or failure the switch stays where the user left it, and
                                // nothing is mirrored locally.
                                setConversationToTop(isChecked);
                            }
                        });
                    }
                });
            }
        });
    }

    private void setConversationToTop(final boolean isTop) {
        // The callback is null, so the result of the local update is ignored.
        IMTask.IMKitApi.setConversationToTop(conversationType, targetId, isTop, null);
    }

    private void initChatNotifyState(final ListItemSwitchButton switchButtonDND) {
        switchButtonDND.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // This uses the same throttling scheme as the pin switch, under its own key, so
                // the two switches are throttled independently.
                FastOperationsThrottle.getInstance().submitOperation("setConversationMuteStatus", FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000L, new Runnable() {
                    @Override
                    public void run() {
                        ConversationTask.getInstance().setConversationMuteStatus(conversationType, targetId, isChecked, new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                setConversationDisturb(isChecked);
                            }
                        });
                    }
                });
            }
        });
    }

    private void setConversationDisturb(boolean isDND) {
        // The boolean maps to the kit's enum: true gives DO_NOT_DISTURB and false gives NOTIFY.
        IMTask.IMKitApi.setConversationNotificationStatus(conversationType, targetId, isDND ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearChatMessage) {
            // The dialog is built with an empty title, the warning text as the message and the
            // clear label on the positive button.
            PromptDialog clearChatMessageDialog = PromptDialog.newInstance(
                    v.getContext(),
                    "",
                    getString(R.string.rce_clean_chat_message),
                    getString(R.string.rce_clear));
            clearChatMessageDialog.setPositiveTextColor(getResources().getColor(R.color.rce_prompt_dialog_warning_button_color));
            clearChatMessageDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {

                @Override
                public void onPositiveButtonClicked() {
                    // This clears local messages. The success toast appears only when the callback
                    // reports true, and any error shows the failure toast.
                    IMTask.IMKitApi.clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean) {
                                Toast.makeText(ChatDetailActivity.this, R.string.rce_clean_chat_message_success, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Toast.makeText(ChatDetailActivity.this, getString(R.string.rce_clean_chat_message_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Remote history is cleaned up to the current time right away, without waiting
                    // for the local clear. Its callback is null, so a remote failure goes
                    // unreported.
                    RongIMClient.getInstance().cleanRemoteHistoryMessages(conversationType, targetId, System.currentTimeMillis(), null);
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            }).show();
        } else if (v.getId() == R.id.itv_msg_file) {
            // The file list receives the target id and the enum's int value under the Const keys,
            // matching what onCreate here reads.
            Intent intent = new Intent(this, FileListActivity.class);
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
            startActivity(intent);
        } else if (v.getId() == R.id.itv_msg_images) {
            Intent intent = new Intent(this, ConversationPicturesPreviewActivity.class);
            // Here the extras use literal key strings instead of Const keys, so the preview screen
            // must read exactly "target_id" and "conversation_type".
            intent.putExtra("target_id", targetId);
            intent.putExtra("conversation_type",conversationType.getValue());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This only delegates to the base class. No request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
