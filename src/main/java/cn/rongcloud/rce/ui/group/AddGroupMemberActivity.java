/*
 * Handles the confirm step when adding group members: it removes the orgExpandableList entries
 * and the ids the SelectConfig preset (the members already in the group) from the checked ids and
 * returns the rest as RESULT_OK under "selectedContacts".
 */
package cn.rongcloud.rce.ui.group;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemberActivity extends SelectContactActivity {
    @Override
    protected void onConfirmButtonClick(ArrayList<String> selectedList, ArrayList<String> checkableList, ArrayList<String> uncheckableList) {
        // Changes the caller's list in place, so only the ids left after this removal are
        // returned.
        selectedList.removeAll(uncheckableList);
        setResultForAddGrouMember(selectedList);
    }

    private void setResultForAddGrouMember(ArrayList<String> selectedList) {
        List<String> containList = new ArrayList<>(selectedList);
        containList.removeAll(getSelectConfig().getCheckableList());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedContacts", (ArrayList<String>) containList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
