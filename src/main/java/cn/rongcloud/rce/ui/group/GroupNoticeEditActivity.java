/*
 * Lets the user write a new group notice, or revise the one passed in, and publish it after a
 * confirmation dialog. onCreate reads the group id and the optional previous text from the intent
 * and fills the editor. A text watcher enables the action-bar publish button only while the text
 * has non-blank content. Publishing sends the text with a fixed title and, on success, returns
 * RESULT_OK so the notice screen that opened this one closes too. Both the back arrow and the
 * system back key ask before discarding non-empty text.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

/**
 * 创建或编辑群公告页面
 */
public class GroupNoticeEditActivity extends BaseActivity{
    private String groupId;
    /**
     * Null when opened to create a notice; when opened to re-edit, the text the notice screen was
     * showing.
     */
    private String groupLastNotice;
    private EditText etNotice;
    private TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_notice_edit);
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        groupLastNotice = getIntent().getStringExtra(Const.GROUP_NOTICE);
        initView();
    }

    private void initView() {
        etNotice = (EditText) findViewById(R.id.editText_notice);
        // The prefilled text is set before the watcher is attached, so it does not enable the
        // publish button, which stays disabled until the user changes the text. The cursor is
        // moved to the end of the prefilled text.
        if (groupLastNotice != null) {
            etNotice.setText(groupLastNotice);
            etNotice.setSelection(groupLastNotice.length());
        }
        etNotice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank means empty or only whitespace after trim; for example, "  " disables
                // publishing while " a " enables it.
                if (s != null && s.toString() != null && s.toString().trim().length() != 0) {
                    rightText.setTextColor(getResources().getColor(R.color.color_primary));
                    rightText.setEnabled(true);
                } else {
                    rightText.setTextColor(getResources().getColor(R.color.rce_group_notice_disable_blue_color));
                    rightText.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * rightText is only assigned here, and the watcher set up in initView relies on it at the
     * first edit.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_group);
        ((TextView) actionBarView.findViewById(R.id.tv_nav_group_title)).setText(getString(R.string.rce_group_notice));
        actionBarView.findViewById(R.id.imgbtn_nav_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the trimmed text, so whitespace-only content exits without asking.
                if (etNotice.getText() != null && etNotice.getText().toString() != null && etNotice.getText().toString().trim().length() > 0) {
                    GeneralDialog dialog = new GeneralDialog(GroupNoticeEditActivity.this,
                        getString(R.string.rce_group_confirm_exit_edit_group_notice),
                        getString(R.string.rce_group_notice_edit_confirm_exit),
                        getString(R.string.rce_group_notice_continue_edit));
                    dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }

            }
        });
        rightText = (TextView) actionBarView.findViewById(R.id.tv_right_text);
        rightText.setText(getString(R.string.rce_group_notice_publish));
        // Starts greyed and disabled; only the text watcher turns it on.
        rightText.setTextColor(getResources().getColor(R.color.rce_group_notice_disable_blue_color));
        rightText.setEnabled(false);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog generalDialog = new GeneralDialog(GroupNoticeEditActivity.this,
                    getString(R.string.rce_group_notice_publish_confirm),
                    getString(R.string.rce_group_notice_publish));
                generalDialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        publishNotice();
                    }
                });
                generalDialog.show();
            }
        });

    }

    /**
     * Connectivity is checked first, so an offline tap only shows a toast. The title is always the
     * same fixed string, and the content is the editor text, sent untrimmed.
     */
    private void publishNotice() {
        if (!Utils.isNetWorkAvailable(GroupNoticeEditActivity.this)) {
            Toast.makeText(GroupNoticeEditActivity.this, R.string.rce_tips_net_work_error,
                Toast.LENGTH_SHORT).show();
            return;
        }
        GroupTask.getInstance().publishGroupNotice(groupId, "无标题", etNotice.getText().toString(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(GroupNoticeEditActivity.this, getString(R.string.rce_group_notice_publish_success),
                    Toast.LENGTH_SHORT).show();
                // RESULT_OK is what makes GroupNoticeActivity finish as well.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                // Permission refusals get their own message; any other error code shows the
                // generic failure. In both cases the editor stays open with the text intact.
                if (RceErrorCode.GROUP_NOTICE_HAS_NO_PERMISSION.equals(errorCode)) {
                    Toast.makeText(GroupNoticeEditActivity.this, getString(R.string.rce_group_notice_has_no_permission),
                        Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupNoticeEditActivity.this, getString(R.string.rce_group_notice_publish_fail),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unlike the back arrow, this checks the raw length, so whitespace-only text still
        // triggers the confirmation.
        if (etNotice.getText().length() > 0) {
            GeneralDialog dialog = new GeneralDialog(GroupNoticeEditActivity.this,
                getString(R.string.rce_group_confirm_exit_edit_group_notice),
                getString(R.string.rce_group_notice_edit_confirm_exit),
                getString(R.string.rce_group_notice_continue_edit));
            dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }

    }
}
