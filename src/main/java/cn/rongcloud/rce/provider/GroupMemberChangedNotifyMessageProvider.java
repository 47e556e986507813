/*
 * Turns a group-membership change message into one line of notice text chosen by action type:
 * quit, join, kick, invite, or a logged fallback for anything else. Names are resolved through
 * GroupTask.getDisplayName with the group id. Any member whose id equals
 * IMTask.IMKitApi.getCurrentUserId is shown with the "you" strings instead of a name. Custom
 * groups and department groups use different templates. When the locale language is "zh", spaces
 * are added around names so they stand apart from the surrounding text. bindView and the
 * conversation summary share getContentSummary.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;

import java.util.List;

/**
 * 描述:
 * <p>
 *     定制群成员改动后的通知消息内容展示
 */
@ProviderTag(
        messageContent = GroupMemberChangedNotifyMessage.class,
        showProgress = false,
        showSummaryWithName = false,
        showPortrait = false,
        centerInHorizontal = true)
public class GroupMemberChangedNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupMemberChangedNotifyMessage> {
    private static final String TAG = GroupMemberChangedNotifyMessageProvider.class.getSimpleName();

    @Override
    public void bindView(View view, GroupMemberChangedNotifyMessage content) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Spannable spannable = getContentSummary(view.getContext(), content);
        holder.contentTextView.setText(spannable);
    }

    @Override
    public Spannable getContentSummary(Context context, GroupMemberChangedNotifyMessage content) {
        // Starts as empty text, and every case replaces it.
        Spannable spannable = new SpannableString("");
        // Names and ids are parallel lists: name i belongs to id i. The loops below index both
        // lists by the same position.
        List<String> names = content.getTargetUserNames();
        List<String> ids = content.getTargetUserIds();
        switch (content.getActionType()) {
            case ACTION_QUIT:
                String quitName = GroupTask.getInstance().getDisplayName(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                // A trailing space separates the name from the quit text in Chinese.
                if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                    quitName = quitName + " ";
                }
                spannable = new SpannableString(quitName + context.getString(R.string.rc_item_quit_groups));
                break;
            case ACTION_JOIN:
                spannable = new SpannableString(GroupTask.getInstance().getDisplayName(content.getGroupId(), content.getOperatorId(),
                        content.getOperatorName()) + context.getString(R.string.rc_item_join_group));
                break;
            case ACTION_KICK:
                String removeName = GroupTask.getInstance().getDisplayName(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                // When the current user did the removal, the remover is shown with the "you"
                // string instead of a name.
                if (content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                    removeName = context.getString(R.string.rc_item_you);
                }
                String remove = "";
                if (names != null) {
                    // Joins the removed members with the split string. For example, names [A, B]
                    // with ids [own id, x] give the uppercase "you", then the split, then x's
                    // display name.
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        if (ids.get(i).equals(IMTask.IMKitApi.getCurrentUserId())) {
                            // The uppercase "you" variant is used only when the current user is
                            // the first entry.
                            if (i == 0) {
                                remove = remove + context.getString(cn.rongcloud.rce.R.string.rce_group_you_uppercase);
                            } else {
                                remove = remove + context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                            }
                        } else {
                            remove = remove + GroupTask.getInstance().getDisplayName(content.getGroupId(), ids.get(i), name);
                        }
                        // The separator goes between entries only, never after the last one.
                        if (i < names.size() - 1) {
                            remove = remove + context.getString(cn.rongcloud.rce.R.string.rce_group_member_split);
                        }
                    }
                }
                // Applies only when the current user is the sole removed member. Custom groups
                // name the remover, and department groups use a fixed text.
                if ((ids != null && ids.size() == 1 && IMTask.IMKitApi.getCurrentUserId().equals(ids.get(0)))) {
                    if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                            removeName = " " + removeName + " ";
                        }
                        // In the removed-self template, the removed list comes first and the
                        // remover second.
                        spannable = new SpannableString(String.format(context.getString(R.string.rc_item_remove_self), remove, removeName));
                    } else {
                        spannable = new SpannableString(context.getString(cn.rongcloud.rce.R.string.rce_group_remove_self_department));
                    }
                } else {
                    // Here names may be null, so a kick without names keeps the unpadded text.
                    if (names != null && names.size() == 1 && context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                        // A single removed name is padded on both sides in Chinese.
                        remove = " " + remove + " ";
                    }
                    // The remover gets a trailing space only when shown by name, not when it is
                    // the "you" string.
                    if (context.getResources().getConfiguration().locale.getLanguage().equals("zh") &&
                            !content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        removeName = removeName + " ";
                    }
                    if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        // The custom-group template takes the remover and then the removed list.
                        // The department template takes only the list.
                        spannable = new SpannableString(String.format(context.getString(R.string.rc_item_remove_group_member), removeName, remove));
                    } else {
                        spannable = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_group_remove_member_department), remove));
                    }
                }
                break;
            case ACTION_INVITE:
                // Department groups show a welcome naming only the first target and the group
                // name.
                if (content.getGroupType() != GroupInfo.GroupType.CUSTOM) {
                    String inviteName = GroupTask.getInstance().getDisplayName(content.getGroupId(), ids.get(0), names.get(0));
                    String groupName = content.getGroupName();
                    // If the first target is the current user, the welcome-you variant is used and
                    // needs only the group name.
                    if (ids.get(0).equals(IMTask.IMKitApi.getCurrentUserId())) {
                        spannable = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_group_department_add_welcome_you), groupName));
                    } else {
                        spannable = new SpannableString(String.format(context.getString(cn.rongcloud.rce.R.string.rce_group_department_add_welcome), inviteName, groupName));
                    }
                } else {
                    // In custom groups the inviter's name gets a trailing space. It is replaced by
                    // the "you" string when the current user invited.
                    String inviteName = GroupTask.getInstance().getDisplayName(content.getGroupId(), content.getOperatorId(), content.getOperatorName()) + " ";
                    if (content.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                        inviteName = context.getString(R.string.rc_item_you);
                    }
                    String invite = "";
                    // A lone invitee who is the current user is shown only as "you", with no
                    // padding.
                    if (ids != null && ids.size() == 1 && IMTask.IMKitApi.getCurrentUserId().equals(ids.get(0))) {
                        invite = context.getString(cn.rongcloud.rce.R.string.rce_group_you);

                    } else {
                        // Builds the invitee list the same way as the kick list: "you" for the
                        // current user, display names for others, and the split string between
                        // entries.
                        for (int i = 0; i < names.size(); i++) {
                            if (ids.get(i).equals(IMTask.IMKitApi.getCurrentUserId())) {
                                invite = invite + context.getString(cn.rongcloud.rce.R.string.rce_group_you);
                            } else {
                                invite = invite + GroupTask.getInstance().getDisplayName(content.getGroupId(), ids.get(i), names.get(i));
                            }
                            if (i < names.size() - 1) {
                                invite = invite + context.getString(cn.rongcloud.rce.R.string.rce_group_member_split);
                            }

                        }
                        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                            invite = " " + invite + " ";
                        }
                    }
                    // The invitation template takes the inviter and then the invitees.
                    spannable = new SpannableString(String.format(context.getString(R.string.rc_item_invitation), inviteName, invite));
                }
                break;
            default:
                spannable = new SpannableString(context.getString(R.string.rc_message_unknown));
                // Logs the enum name of the unsupported action, while the row shows the
                // unknown-message text.
                RceLog.e(TAG, "not support action " + content.getActionType().name());
                break;
        }
        return spannable;
    }
}
