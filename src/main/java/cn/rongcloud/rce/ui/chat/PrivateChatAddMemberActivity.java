/*
 * Reuses the contact picker and returns only the selected ids with RESULT_OK under the extra key
 * selectedContacts; disabled and unselected ids are dropped.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;

import cn.rongcloud.rce.ui.group.SelectContactActivity;

import java.util.ArrayList;

public class PrivateChatAddMemberActivity extends SelectContactActivity {

    @Override
    protected void onConfirmButtonClick(ArrayList<String> selectedIds, ArrayList<String> disableIds, ArrayList<String> unSelectIds) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedContacts", selectedIds);
        setResult(RESULT_OK, intent);
        finish();
    }
}
