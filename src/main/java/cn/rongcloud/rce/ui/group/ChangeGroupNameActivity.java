/*
 * Edits a group's name, starting from the name passed in Const.GROUP_NAME. A save option in a
 * custom action bar is active only while the trimmed text is non-empty. Saving sends the new name
 * through GroupTask.updateGroupName for the Const.TARGET_ID group and returns it as RESULT_OK.
 * Leaving by the back button or by system back with a changed, non-empty name first shows a prompt
 * asking whether to save.
 */
package cn.rongcloud.rce.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.imkit.emoticon.AndroidEmoji;

public class ChangeGroupNameActivity extends BaseActivity {

    private ClearWriteEditText groupNameText;
    private TextView optionsTextView;
    /**
     * The name at entry, compared against on save and on back to detect a change.
     */
    private String groupName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_change_group_name);
        groupNameText = (ClearWriteEditText) findViewById(R.id.changeGroupName);
        groupName = getIntent().getStringExtra(Const.GROUP_NAME);
        if (!TextUtils.isEmpty(groupName)) {
            groupNameText.setText(groupName);
        }
        // The listener is added after the prefill, so setting the initial name does not trigger
        // it. It uses optionsTextView, which onCreateActionBar assigns.
        groupNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed so that spaces alone leave the option gray and unclickable.
                String text = s.toString().trim();
                optionsTextView.setTextColor(text.length() >= 1 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
                optionsTextView.setClickable(text.length() >= 1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View customNav = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton backImageButton = (ImageButton) customNav.findViewById(R.id.imgbtn_custom_nav_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPromptSave returns true when it has shown the dialog; the dialog's buttons
                // then decide whether to save or close.
                if (!checkPromptSave()) {
                    finish();
                }
            }
        });
        TextView textView = (TextView) customNav.findViewById(R.id.tv_custom_nav_title);
        textView.setText(R.string.rce_group_name);
        optionsTextView = (TextView) customNav.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_save);
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so that one save does not send two update requests.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                String resultName = AndroidEmoji.ensure(groupNameText.getText().trim()).toString();
                // A one-character result such as "A" shows the length toast and stays. Empty text
                // is not caught here; the watcher keeps the option unclickable while the trimmed
                // text is empty.
                if (!TextUtils.isEmpty(resultName) && resultName.length() < 2) {
                    Toast.makeText(ChangeGroupNameActivity.this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unchanged name closes the screen without a request and without setting a
                // result.
                if (resultName.equals(groupName)) {
                    finish();
                    return;
                }
                updateGroupName(resultName);
            }
        });
    }

    private void updateGroupName(final String resultName) {
        // The group id comes from the TARGET_ID extra, not from any value on this screen.
        String gId = getIntent().getStringExtra(Const.TARGET_ID);
        GroupTask.getInstance().updateGroupName(gId, resultName, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent();
                intent.putExtra(Const.GROUP_NAME, resultName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                // On failure the base callback handling runs first, then the screen closes without
                // a result, so the caller does not see RESULT_OK.
                finish();
            }
        });
    }

    private boolean checkPromptSave() {
        // The text is compared trimmed, and the prompt's save button sends it trimmed.
        final String name = groupNameText.getText().trim();
        if (!TextUtils.isEmpty(name) && !name.equals(groupName)) {
            final PromptDialog promptDialog = PromptDialog.newInstance(ChangeGroupNameActivity.this,
                    "", getString(R.string.rce_prompt_save));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (name.length() < 2) {
                        Toast.makeText(ChangeGroupNameActivity.this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateGroupName(name);
                }

                @Override
                public void onNegativeButtonClicked() {
                    finish();
                }
            });
            promptDialog.show();
            // Returning true tells both back paths not to finish, leaving that to the dialog.
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!checkPromptSave()) {
            super.onBackPressed();
        }
    }
}
