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
    protected void onConfirmButtonClick(ArrayList<String> checkableList, ArrayList<String> existedList, ArrayList<String> orgExpandableList) {
        // Changes the caller's list in place, so only the ids left after this removal are
        // returned.
        checkableList.removeAll(orgExpandableList);
        setResultForAddGrouMember(checkableList);
    }

    private void setResultForAddGrouMember(ArrayList<String> checkableList) {
        List<String> containList = new ArrayList<>(checkableList);
        containList.removeAll(getSelectConfig().getCheckableList());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedContacts", (ArrayList<String>) containList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
