/*
 * Edits the current user's alias in a group. onCreate takes the old alias and group id from the
 * intent and prefills the field. Save compares the trimmed text with the old alias and either
 * finishes unchanged, clears the alias or sends the new one. Both server calls return RESULT_OK
 * with the resulting alias under Const.GROUP_ALIAS, an empty string after clearing; on failure
 * they show a toast and keep the screen open.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

public class UpdateGroupAliasActivity extends BaseActivity {
    private String alias;
    private String groupId;
    private String name;
    private ClearWriteEditText aliasText;
    private TextView optionsTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_update_group_alias);
        alias = getIntent().getStringExtra(Const.GROUP_ALIAS);
        groupId = getIntent().getStringExtra(Const.TARGET_ID);
        name = getIntent().getStringExtra(Const.USER_NAME);
        aliasText = (ClearWriteEditText) findViewById(R.id.updateGroupAlias);
        // A null or empty alias shows an empty field.
        if (!TextUtils.isEmpty(alias)) {
            aliasText.setText(alias);
        } else {
            aliasText.setText("");
        }
        // Shows the clear button at once so a prefilled alias can be removed in one tap.
        aliasText.setClearButtonVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton backImg = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateGroupAliasActivity.this.finish();
            }
        });
        TextView titleView = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        titleView.setText(R.string.rce_my_group_alias);
        optionsTextView = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_save);
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newAlias = aliasText.getText().trim();
                // An unchanged alias finishes without setting a result, so the caller gets
                // RESULT_CANCELED. A null original never equals the text, so saving an empty field
                // then still calls clearGroupAlias.
                if (newAlias.equals(alias)) {
                    UpdateGroupAliasActivity.this.finish();
                    return;
                }
                // Emptying the field sends a separate clear request rather than an update with an
                // empty alias.
                if (TextUtils.isEmpty(newAlias)) {
                    clearGroupAlias();
                } else {
                    updateGroupAlias(newAlias);
                }
            }
        });
    }

    /**
     * Sends the alias for groupId; newAlias is final because the success callback returns it to
     * the caller.
     */
    private void updateGroupAlias(final String newAlias) {
        GroupTask.getInstance().updateGroupAliasToServer(newAlias,
                groupId,
                new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        Intent intent = new Intent();
                        intent.putExtra(Const.GROUP_ALIAS, newAlias);
                        setResult(RESULT_OK, intent);
                        UpdateGroupAliasActivity.this.finish();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode rongErrorCode) {
                        // The base callback's handling runs before the toast; the typed text stays
                        // in the field for another try.
                        super.onFalseOnUiThread(rongErrorCode);
                        Toast.makeText(UpdateGroupAliasActivity.this, getString(R.string.rce_group_network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void clearGroupAlias() {
        GroupTask.getInstance().clearGroupAlias(groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent();
                // An empty string tells the caller the alias was removed.
                intent.putExtra(Const.GROUP_ALIAS, "");
                setResult(RESULT_OK, intent);
                UpdateGroupAliasActivity.this.finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode rongErrorCode) {
                super.onFalseOnUiThread(rongErrorCode);
                Toast.makeText(UpdateGroupAliasActivity.this, getString(R.string.rce_group_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
