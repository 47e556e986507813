package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Private conversations in the list: the title is the colleague's alias or name as the local staff
 * store holds it, so a row shows it before the kit's user cache is filled.
 */
@ConversationProviderTag(conversationType = "private")
public class PrivateChatItemProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, group, false);
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        // The list fills the row's common views; a private row adds nothing.
    }

    @Override
    public String getTitle(String targetId) {
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(targetId);
        if (staffInfo == null) {
            return null;
        }
        return TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        return null;
    }
}
