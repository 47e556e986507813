/*
 * Search result adapter that, in two member-mute selection modes, reports the selection held by
 * GroupMemberMuteSelectActivity instead of its own.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Context;

import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;

import java.util.LinkedHashMap;

/**
 * 扩展群成员搜索框数据
 */
public class GroupResultListAdapter extends ResultListAdapter {

    public GroupResultListAdapter(Context context) {
        super(context);
    }

    @Override
    public LinkedHashMap<String, SelectedContactInfo> getSelectedList() {
        // Mode types 17 and 18 read that activity's static list; every other mode keeps the base
        // behaviour.
        switch (getModeType()) {
            // 成员禁言选择模式下使用禁言选择页的已选列表
            case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST:
            case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST:
                return GroupMemberMuteSelectActivity.getSelectedContactInfoList();
            default:
                return super.getSelectedList();
        }
    }
}
