/*
 * Shows the conversation list and keeps each row's pinned and do-not-disturb flags in line with
 * the records ConversationTask reads from its database. init sets the list URI and registers this
 * fragment as a state observer, and onDestroy removes it. State changes, list-load completion and
 * incoming messages lead into updateConversationStatus, which pushes the stored flags to IMKit.
 * Some notify messages remove group or join-verification conversations outright. Unread totals,
 * which add the join-verification count when the approval robot's conversation is listed, go to
 * the one registered listener.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.ui.chat.provider.RceChatsListAdapter;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ChatsFragment extends ConversationListFragment implements ConversationTask.ConversationStateChangedObserver {

    public void init(Context context, Conversation.ConversationType[] types) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist");
        for (Conversation.ConversationType type : types) {
            builder.appendQueryParameter(type.getName(), "false"); //设置非聚合显示
        }
        setUri(builder.build());

        // Paired with the removal in onDestroy; without it onChanged never fires.
        ConversationTask.getInstance().addConversationStateChangedObserver(this);
    }

    @Override
    public void onChanged(List<ConversationInfo> list) {
        // The list argument is ignored; any change reapplies the stored flags to every row.
        updateConversationStatus();
    }

    /**
     * Set once updateConversationStatus runs over a non-empty list; until then, each message event
     * reporting zero messages left triggers another sync.
     */
    private boolean finishInitConversationList = false;

    @Override
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if(event.getMessage().getContent() instanceof GroupJoinVerifyNotifyMessage) {
            // When the verification conversation isn't listed and the message has no receiver info
            // with a group id, the conversation is removed and the method returns before the
            // parent handler sees the event.
            if(listAdapter.findPosition(Conversation.ConversationType.PRIVATE, event.getMessage().getTargetId()) == -1) { //入群验证会话不在列表中
                GroupJoinVerifyNotifyMessage groupJoinVerifyNotifyMessage = (GroupJoinVerifyNotifyMessage) event.getMessage().getContent();
                if(groupJoinVerifyNotifyMessage.getLastReceiverInfo() == null || TextUtils.isEmpty(groupJoinVerifyNotifyMessage.getLastReceiverInfo().getGroupId())) { //没有待处理的验证信息时移除该会话
                    IMTask.IMKitApi.removeConversation(Conversation.ConversationType.PRIVATE, event.getMessage().getTargetId(), null);
                    return;
                }
            }
        }
        
        super.onEventMainThread(event);

        if(event.getMessage().getContent() instanceof GroupMemberChangedNotifyMessage) {
            GroupMemberChangedNotifyMessage groupMemberChangedNotifyMessage = (GroupMemberChangedNotifyMessage) event.getMessage().getContent();
            // The group row is removed only for a quit whose affected ids include the current
            // user, so other members quitting leave it in place.
            boolean isExitMember = groupMemberChangedNotifyMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId());
            String conversationId = groupMemberChangedNotifyMessage.getGroupId();
            if(groupMemberChangedNotifyMessage.getActionType().equals(GroupMemberChangedNotifyMessage.GroupActionType.ACTION_QUIT) && isExitMember) { //退群 移除群会话
                IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP, conversationId, null);
            }
        }else if(event.getMessage().getContent() instanceof GroupNotifyMessage) {
            // 解散群 移除群聊
            GroupNotifyMessage groupNotifyMessage = (GroupNotifyMessage) event.getMessage().getContent();
            GroupInfo.GroupType groupType = groupNotifyMessage.getGroupType();
            if(groupNotifyMessage.getActionType().equals(GroupNotifyMessage.GroupActionType.ACTION_DISMISS)) { //解散群
                // For a CUSTOM group only the operator's client removes the row on dismissal; for
                // other group types any receiving client does.
                if (groupType != GroupInfo.GroupType.CUSTOM || CacheTask.getInstance().getUserId().equals(groupNotifyMessage.getOperatorId())) { //非自建群或者自己是操作者时才移除会话
                    String conversationId = groupNotifyMessage.getGroupId();
                    IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP, conversationId, null);
                }
            }
        }

        // 消息回调时 初始化会话列表中每个会话的设置 防止在加载时收到消息 设置值被覆盖
        if(event.getLeft() == 0 && !finishInitConversationList) {
            updateConversationStatus();
        }
    }

    @Override
    public void onFinishLoadConversationList(int status) {
        if(status == 0) { //更新会话列表操作成功
            updateConversationStatus();
        }
    }

    /**
     * For each row, scans the stored records for one with the same type value and target id and
     * pushes its top and mute flags to IMKit. A row with no record is unpinned if pinned and set
     * back to NOTIFY if muted. An empty list does nothing and leaves finishInitConversationList
     * false, so a later event retries.
     */
    private void updateConversationStatus() {
        if(listAdapter.getCount() > 0) {
            ArrayList<ConversationInfo> conversationInfos = ConversationTask.getInstance().getConversationInfoListFromDb();
            finishInitConversationList = true;
            for(int i = 0; i < listAdapter.getCount(); ++i) {
                UIConversation uiConversation = listAdapter.getItem(i);
                boolean isExist = false;
                for(final ConversationInfo conversationInfo : conversationInfos) {
                    if(conversationInfo.getConversationType() == uiConversation.getConversationType().getValue() && conversationInfo.getTargetId().equals(uiConversation.getConversationTargetId())) {
                        isExist = true;
                        IMTask.IMKitApi.setConversationToTop(uiConversation.getConversationType(), conversationInfo.getTargetId(), conversationInfo.isTop(), null);
                        IMTask.IMKitApi.setConversationNotificationStatus(uiConversation.getConversationType(), conversationInfo.getTargetId(),
                                conversationInfo.isMute() ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY, null);
                        break;
                    }
                }

                if(!isExist) {
                    if(uiConversation.isTop()) {
                        IMTask.IMKitApi.setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), false, null);
                    }
                    if(uiConversation.getNotificationStatus().equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                        IMTask.IMKitApi.setConversationNotificationStatus(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), Conversation.ConversationNotificationStatus.NOTIFY, null);
                    }
                }
            }
        }
    }

    /**
     * The group lookup is asynchronous, so a group row first appears without its type in extra and
     * is redrawn once info arrives.
     */
    @Override
    public void onUIConversationCreated(UIConversation uiConversation) {
        if(uiConversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            GroupTask.getInstance().getGroupInfo(uiConversation.getConversationTargetId(), new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(GroupInfo info) {
                    uiConversation.setExtra(info.getType().toString());
                    updateListItem(uiConversation);
                }
            });
        }

        // 创建完会话后需要查询是否置顶
        if(!uiConversation.isTop() && ConversationTask.getInstance().isTop(uiConversation.getConversationTargetId(), uiConversation.getConversationType())) {
            uiConversation.setTop(true);
            RongIMClient.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), true, null);
        }
    }

    /**
     * With the approval robot's row listed, the reported total is the NOTIFY-row sum plus the
     * fetched join-request count; for example, 3 and 2 report 5, and a failed fetch reports
     * nothing. The listener is used without a null check, so it must be set first.
     */
    @Override
    public void onUnreadCountChanged() {
        //更新入群验证未读数
        if(listAdapter.findPosition(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId()) >= 0) {
            // Taken before the async call, so the total uses row counts as they are now.
            final int count = getUnreadCount();
            GroupTask.getInstance().getJoinReceiverUnreadCount(new SimpleResultCallback<Integer>() {

                @Override
                public void onSuccessOnUiThread(Integer joinUnreadCount) {
                    int totalCount = count + joinUnreadCount;
                    unreadMessageListener.onCountChanged(totalCount);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                    super.onFailOnUiThread(rceErrorCode);
                }
            });
        }else {
            unreadMessageListener.onCountChanged(getUnreadCount());
        }
    }

    /**
     * Muted rows add nothing: a DO_NOT_DISTURB row with 7 unread counts 0, a NOTIFY row with 4
     * counts 4.
     */
    private int getUnreadCount() {
        int totalCount = 0;
        for(int i = 0; i < listAdapter.getCount(); ++i) {
            UIConversation con = listAdapter.getItem(i);
            if(con.getNotificationStatus().equals(Conversation.ConversationNotificationStatus.NOTIFY)) {
                totalCount += con.getUnReadMessageCount();
            }
        }
        return totalCount;
    }

    /**
     * Null until onResolveAdapter runs; only the alias handler checks for that.
     */
    private ConversationListAdapter listAdapter;

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        // Keeps a reference so the other methods can read rows and counts from the same adapter
        // the parent list uses.
        listAdapter = new RceChatsListAdapter(context);
        return listAdapter;
    }

    public interface IUnreadMessageListener {
        void onCountChanged(int count);
    }

    private IUnreadMessageListener unreadMessageListener;

    public void addUnreadMessageListener(IUnreadMessageListener listener) {
        // Replaces any earlier listener; only one is held.
        unreadMessageListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationTask.getInstance().removeConversationStateChangedObserver(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * For each group row whose last sender is the user with the changed alias, refreshes IMKit's
     * cached group user info under that group id; rows without a sender id are skipped.
     */
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.AliasChangedEvent event) {
        if(listAdapter == null) {
            return;
        }
        if(listAdapter.getCount() > 0) { //更新群会话中备注的显示
            for(int i = 0; i < listAdapter.getCount(); ++i) {
                UIConversation uiConversation = listAdapter.getItem(i);
                if(uiConversation != null && uiConversation.getConversationType().equals(Conversation.ConversationType.GROUP) && uiConversation.getConversationSenderId() != null) {
                    if(uiConversation.getConversationSenderId().equals(event.getUserId())) {
                        GroupUserInfo updateUserInfo = new GroupUserInfo(uiConversation.getConversationTargetId(), event.getUserId(), event.getAlias());
                        IMTask.IMKitApi.refreshGroupUserInfoCache(updateUserInfo);
                    }
                }
            }
        }
    }

    // 做清理界面后设置审批未读数为0的情况
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.ClearApprovalUnreadCount event) {
        // Redraws rows before recomputing the total so the cleared approval count shows in both.
        listAdapter.notifyDataSetChanged();
        onUnreadCountChanged();
    }

    /**
     * Updates the approval robot's row with the member's new nickname and redraws; nothing happens
     * when that row isn't listed.
     */
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.GroupMemberInfoUpdateEvent event) {
        //更新入群验证会话的显示
        if(listAdapter.findPosition(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId()) >= 0) {
            for(int i = 0; i < listAdapter.getCount(); i++) {
                UIConversation uiConversation = listAdapter.getItem(i);
                if(uiConversation.getConversationTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                    uiConversation.updateConversation(new GroupUserInfo(event.getGroupId(), event.getUserId(), event.getNickname()));
                    break;
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

}
