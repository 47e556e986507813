/*
 * Reuses the selected-contacts screen for group mute selection by reading and removing from
 * GroupMemberMuteSelectActivity's static selection map instead of SelectContactActivity's.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;

public class SelectedMuteContactActivity extends SelectedContactActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public LinkedHashMap<String, SelectedContactInfo> getSelectedContactInfoList() {
        return GroupMemberMuteSelectActivity.selectedContactInfoList;
    }
}
