/*
 * Builds the one-line text shown for group notification messages, centred in the conversation
 * without a portrait. bindView takes the holder stored on the view's tag and fills its text view
 * from getContentSummary. getContentSummary switches on the action type and picks a string
 * resource for each action. For custom groups it also checks whether the operator or target is the
 * current user: if so it uses a "you" string, otherwise it looks up a display name through
 * GroupTask. Action types not listed fall back to the unknown-message text.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.model.ProviderTag;

import java.util.List;

/**
 * The tag centres the item horizontally and hides the portrait and the progress indicator; the
 * summary is shown without the sender name.
 */
@ProviderTag(messageContent = GroupNotifyMessage.class, centerInHorizontal = true, showSummaryWithName = false, showProgress = false, showPortrait = false)
public class GroupNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupNotifyMessage> {

    @Override
    public void bindView(View v, GroupNotifyMessage data) {
        // The view's tag must hold an AbsGroupNotifyMessageProvider.ViewHolder, or this cast
        // throws.
        AbsGroupNotifyMessageProvider.ViewHolder holder = (AbsGroupNotifyMessageProvider.ViewHolder) v.getTag();
        // The bubble text and the conversation summary come from the same method, so both always
        // show the same wording.
        Spannable spannable = getContentSummary(v.getContext(), data);
        holder.contentTextView.setText(spannable);
    }

    @Override
    //内部使用
    public Spannable getContentSummary(Context context, GroupNotifyMessage data) {
        Spannable spannable = new SpannableString("");
        // Each case replaces the spannable created above. ACTION_NOTICE breaks without assigning
        // one, so it returns that initial spannable.
        switch (data.getActionType()) {
            case ACTION_CREATE:
                if (data.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    //自定义群
                    String creatorName;
                    // An operator id that differs from the current user's id means someone else
                    // created the group, so their group display name is shown; otherwise the
                    // uppercase "you" string is used.
                    if (!data.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId()))
                        // 不是自己创建的群
                    {
                        creatorName = GroupTask.getInstance().getDisplayName(data.getGroupId(), data.getOperatorId(), data.getOperatorName());
                        // The space after the name is added only when the device locale's language
                        // is "zh", which puts a space between the name and the Chinese template
                        // text that follows.
                        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                            creatorName += " ";
                        }
                    } else {
                        //是自己创建的群
                        creatorName = context.getString(R.string.rce_group_you_uppercase);
                    }
                    // The creator name fills the placeholder of the imkit "created group"
                    // template. Groups that are not CUSTOM use the department welcome template,
                    // which takes the group name instead.
                    spannable = new SpannableString(context.getString(io.rong.imkit.R.string.rc_item_created_group, creatorName));
                } else {
                    //组织架构群
                    spannable = new SpannableString(context.getString(R.string.rce_group_department_create_welcome, data.getGroupName()));
                }
                break;
            case ACTION_NOTICE:
                break;
            case ACTION_DISMISS:
                spannable = new SpannableString(context.getString(R.string.rce_group_dismissed));
                break;
            case ACTION_RENAME:
                String newName = data.getGroupName();
                if (data.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    //自定义群

                    //rename 操作人是不是自己
                    String creatorName;
                    // Unlike the create case, a space is always appended after another user's name
                    // here, whatever the locale.
                    if (!data.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId()))
                        // 不是自己改的群名
                    {
                        creatorName = GroupTask.getInstance().getDisplayName(data.getGroupId(), data.getOperatorId(), data.getOperatorName()) + " ";
                    } else {
                        // 是自己改的群名
                        creatorName = context.getString(io.rong.imkit.R.string.rc_item_you);
                    }
                    // The new name is wrapped in double quotes, so renaming to Team gives "Team"
                    // inside the sentence.
                    String newNameFromat = "\"" + newName + "\"";
                    spannable = new SpannableString(context.getString(io.rong.imkit.R.string.rc_item_change_group_name, creatorName, newNameFromat));
                } else {
                    //组织架构群
                    spannable = new SpannableString(context.getString(R.string.rce_group_rename, newName));
                }
                break;
            case ACTION_UPDATE_GROUP_MANAGER:
                // Only the first target id is treated as the new owner. An absent or empty list
                // leads to the unknown-message text.
                if (data.getTargetUserIds() != null && data.getTargetUserIds().size() > 0) {
                    if (data.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        //自定义群
                        if (data.getTargetUserIds().get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                            //转让群主自己
                            String ownerString = context.getString(R.string.rce_group_you_uppercase);
                            spannable = new SpannableString(ownerString + context.getString(R.string.rce_become_new_group_owner_you));
                        } else {
                            //转让群主别人
                            String nameString = GroupTask.getInstance().getDisplayName(data.getGroupId(), data.getTargetUserIds().get(0),data.getTargetUserNames().get(0));
                            spannable = new SpannableString(nameString + context.getString(R.string.rce_become_new_group_owner));
                        }
                    }else {
                        //组织架构群
                        if (data.getTargetUserIds().get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                            //转让群主自己
                            String ownerString = context.getString(R.string.rce_group_you_uppercase);
                            spannable = new SpannableString(ownerString + context.getString(R.string.rce_become_new_group_owner_you_department));
                        } else {
                            //转让群主别人
                            String nameString = GroupTask.getInstance().getDisplayName(data.getGroupId(), data.getTargetUserIds().get(0),data.getTargetUserNames().get(0));
                            spannable = new SpannableString(nameString + context.getString(R.string.rce_become_new_group_owner_department));
                        }
                    }

                } else {
                    // When there are no target ids, the new owner is not known, so the
                    // unknown-message text is shown.
                    spannable = new SpannableString(context.getString(io.rong.imkit.R.string.rc_message_unknown));
                }
                break;
            case ACTION_MUTE_OPEN:
                spannable = new SpannableString(context.getString(R.string.rce_group_all_mute_on));
                break;

            case ACTION_MUTE_CLOSE:
                spannable = new SpannableString(context.getString(R.string.rce_group_all_mute_off));
                break;
            case ACTION_MUTE_ADD:
                // Names and ids are read at the same index, so the ids list must have at least as
                // many entries as the names list.
                List<String> muteAddNames = data.getTargetUserNames();
                List<String> muteAddIds = data.getTargetUserIds();
                String muteAddNameStr = "";
                // The loop joins display names with the split string. For three names A, B and C
                // the result is A, split, B, split, C, and no separator comes before the first
                // name.
                for (int i = 0; i < muteAddNames.size(); i++) {
                    if (i == 0) {
                        muteAddNameStr += GroupTask.getInstance().getDisplayName(data.getGroupId(), muteAddIds.get(i),muteAddNames.get(i));
                    } else {
                        muteAddNameStr += context.getString(R.string.rce_group_member_split) + GroupTask.getInstance().getDisplayName(data.getGroupId(), muteAddIds.get(i),muteAddNames.get(i));
                    }
                }
                // Exactly one name selects the singular template; any other count, including zero,
                // selects the plural one.
                if (muteAddNames.size() == 1) {
                    spannable = new SpannableString(context.getString(R.string.rce_group_member_mute_on, muteAddNameStr));
                } else {
                    spannable = new SpannableString(context.getString(R.string.rce_group_members_mute_on, muteAddNameStr));
                }
                break;
            case ACTION_MUTE_REMOVE:
                List<String> muteRemoveNames = data.getTargetUserNames();
                List<String> muteRemoveIds = data.getTargetUserIds();
                String muteRemoveNameStr = "";
                for (int i = 0; i < muteRemoveNames.size(); i++) {
                    if (i == 0) {
                        muteRemoveNameStr += GroupTask.getInstance().getDisplayName(data.getGroupId(), muteRemoveIds.get(i),muteRemoveNames.get(i));
                    } else {
                        muteRemoveNameStr += context.getString(R.string.rce_group_member_split) + GroupTask.getInstance().getDisplayName(data.getGroupId(), muteRemoveIds.get(i),muteRemoveNames.get(i));
                    }
                }
                if (muteRemoveNames.size() == 1) {
                    spannable = new SpannableString(context.getString(R.string.rce_group_member_mute_off, muteRemoveNameStr));
                } else {
                    spannable = new SpannableString(context.getString(R.string.rce_group_members_mute_off, muteRemoveNameStr));
                }

                break;
            // The operator's display name, or the imkit "you" string when the operator is the
            // current user, is prefixed directly to the "notice cleared" text. No space is added
            // here.
            case ACTION_NOTICE_DELETE:
                //修改的群公告的 UserId 不为当前用户ID 时
                String creatorName;
                if (!data.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId()))
                {
                    creatorName = GroupTask.getInstance().getDisplayName(data.getGroupId(), data.getOperatorId(), data.getOperatorName());
                } else {
                    //是自己改的
                    creatorName=context.getString(io.rong.imkit.R.string.rc_item_you);
                }
                spannable = new SpannableString(creatorName+context.getString(R.string.rce_group_notice_cleared));
                break;
            default:
                String unknown = context.getString(io.rong.imkit.R.string.rc_message_unknown);
                spannable = new SpannableString(unknown);
                break;
        }
        return spannable;
    }
}
