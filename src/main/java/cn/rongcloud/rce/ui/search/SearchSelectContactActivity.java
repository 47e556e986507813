/*
 * Reuses the contact picker, but on confirm it returns only the newly selected ids as
 * "selectedContacts" with `RESULT_OK` and closes. The already-selected and disabled lists are
 * ignored.
 */
package cn.rongcloud.rce.ui.search;

import android.app.Activity;
import android.content.Intent;

import cn.rongcloud.rce.ui.group.SelectContactActivity;

import java.util.ArrayList;

public class SearchSelectContactActivity extends SelectContactActivity {

    @Override
    protected void onConfirmButtonClick(ArrayList<String> selectedList, ArrayList<String> hasSelectedList, ArrayList<String> disabledList) {
        Intent intent = new Intent();

        intent.putStringArrayListExtra("selectedContacts", selectedList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
