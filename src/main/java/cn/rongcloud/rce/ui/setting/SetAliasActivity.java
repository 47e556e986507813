/*
 * Edits the alias of one staff member. The current alias, uid and name come from the launching
 * intent, and the edit field is prefilled from them. Save sends the new alias through UserTask and
 * returns it under Const.ALIAS with RESULT_OK only after the server accepts it; on failure a
 * network-error toast is shown and the screen stays open. Back from the action bar or the system
 * goes through checkPromptSave, which offers to save unsaved edits before leaving.
 */
package cn.rongcloud.rce.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.PromptDialog;

public class SetAliasActivity extends BaseActivity {

    private ClearWriteEditText aliasText;
    /**
     * name, alias and uid hold the values from the intent; alias and name are the baselines used
     * to decide whether the text was edited.
     */
    private String name;
    private String alias;
    private String uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_alias);
        alias = getIntent().getStringExtra(Const.USER_ALIAS);
        uid = getIntent().getStringExtra(Const.USER_ID);
        name = getIntent().getStringExtra(Const.USER_NAME);
        aliasText = ((ClearWriteEditText) findViewById(R.id.setAlias));
        // An existing alias takes priority; with no alias, the user's name is shown so it can be
        // edited into one.
        if (!TextUtils.isEmpty(alias)) {
            aliasText.setText(alias);
        } else if (!TextUtils.isEmpty(name)) {
            // 没有备注名时填入用户名
            aliasText.setText(name);
        }
        aliasText.setClearButtonVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View customView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ((ImageButton) customView.findViewById(R.id.imgbtn_custom_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPromptSave returns true once it has shown the dialog, and the dialog then
                // decides whether to close.
                if (!checkPromptSave()) {
                    finish();
                }
            }
        });
        ((TextView) customView.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_alias);
        TextView tvSave = (TextView) customView.findViewById(R.id.tv_custom_nav_option);
        tvSave.setText(R.string.rce_save);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String alias = aliasText.getText();
                // Unchanged text closes without a request or a result; for example, original alias
                // "Tom" with text "Tom" just finishes.
                if (alias.equals(SetAliasActivity.this.alias)
                        || (TextUtils.isEmpty(SetAliasActivity.this.alias) && alias.equals(name))) {
                    finish();
                    return;
                }
                updateContactAlias(alias);
            }
        });
    }

    /**
     * The activity finishes only in the success callback, so a failed save keeps the user's text
     * on screen.
     */
    private void updateContactAlias(final String alias) {
        UserTask.getInstance().updateStaffAlias(uid, alias, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent().putExtra(Const.ALIAS, alias);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode error) {
                super.onFalseOnUiThread(error);
                Toast.makeText(SetAliasActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkPromptSave() {
        final String alias = aliasText.getText();
        // No prompt is shown when the text equals the original alias or the prefilled name. So if
        // there was no alias and the name "Li" is still unedited, back exits silently.
        if (alias != null && !alias.equals(this.alias) && !alias.equals(this.name)) {
            PromptDialog promptDialog = PromptDialog.newInstance(this, "", getString(R.string.rce_prompt_save));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Saving from the dialog follows the same path as Save, closing only after the
                    // server succeeds.
                    updateContactAlias(alias);

                }

                @Override
                public void onNegativeButtonClicked() {
                    // Declining closes the screen after a 200 ms delay posted to a Handler created
                    // on the UI thread.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);

                }
            });
            promptDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when there is nothing to prompt about.
        if (!checkPromptSave()) {
            super.onBackPressed();
        }
    }
}
