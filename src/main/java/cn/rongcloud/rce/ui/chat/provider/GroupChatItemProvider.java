package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Group conversations in the list: the title is the name the local group store holds, so a row
 * shows it before the kit's group cache is filled.
 */
@ConversationProviderTag(conversationType = "group")
public class GroupChatItemProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, group, false);
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        // The list fills the row, with the group type tag (RceChatsListAdapter).
    }

    @Override
    public String getTitle(String targetId) {
        GroupInfo groupInfo = GroupTask.getInstance().getGroupInfoFromDb(targetId);
        return groupInfo == null ? null : groupInfo.getName();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        // The kit's group cache holds the portrait once its file is made (GroupTask).
        return null;
    }
}
