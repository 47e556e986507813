/*
 * Lets the user pick a contact and hands it back to the caller as a UserInfo under Const.CONTACT
 * with RESULT_OK, then closes. A pick arrives one of two ways: through the listener registered on
 * the ContactCardInstance singleton while this activity is alive, or as a result from
 * SearchActivity, which the action bar search option starts. Both paths end in handleResult.
 */
package cn.rongcloud.rce.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.UserInfo;

public class ContactListActivity extends BaseActivity {

    OnContactItemClickListener onContactItemClickListener = new OnContactItemClickListener() {
        @Override
        public void onClick(String userId, String userName, String portrait) {
            handleResult(userId, userName, portrait);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton keeps this listener until onDestroy clears it. Any contact-card click
        // while this activity exists is routed here.
        ContactCardInstance.getInstance().setContactCardItemClickListener(onContactItemClickListener);
        setContentView(R.layout.rce_activity_contact_card_members);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the singleton does not keep calling into a finished
        // activity.
        ContactCardInstance.getInstance().setContactCardItemClickListener(null);
        super.onDestroy();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_contact_card_list_title_name);
        Drawable drawable = getResources().getDrawable(R.drawable.rce_ic_nav_option_search);
        actionBar.setOptionDrawable(drawable);

    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", SearchActivity.TYPE_SUMMARY_SEARCH);
        intent.putExtra(Const.CONTACT_SELECTABLE, true);
        // The target id and conversation type are forwarded unchanged from this activity's own
        // launch intent. They are null if the caller did not supply them.
        intent.putExtra(Const.TARGET_ID, getIntent().getStringExtra(Const.TARGET_ID));
        intent.putExtra(Const.CONVERSATION_TYPE, getIntent().getSerializableExtra(Const.CONVERSATION_TYPE));
        // Request code 81 must match the check in onActivityResult, or search picks are ignored.
        startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful search with data returns a contact. A cancelled search leaves this
        // list open.
        if (requestCode == IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            String userId = data.getStringExtra(Const.USER_ID);
            String userName = data.getStringExtra(Const.USER_NAME);
            String portrait = data.getStringExtra(Const.PORTRAIT);
            handleResult(userId, userName, portrait);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleResult(String userId, String userName, String portrait) {
        // Uri.parse rejects null, so a missing portrait becomes an empty string before parsing.
        if (portrait == null) {
            portrait = "";
        }
        UserInfo userInfo = new UserInfo(userId, userName, Uri.parse(portrait));
        Intent intent = new Intent();
        intent.putExtra(Const.CONTACT, userInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
