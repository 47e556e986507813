/*
 * Keeps a local SQLite copy of groups, their members, favourite groups and group notices in step
 * with the server's REST endpoints and with group notification messages arriving over IM. It also
 * pushes changes into the IM kit's group caches, onto the EventBus and to an optional conversation
 * and user-action observer. The single instance must see onInit before use, since onInit creates
 * observerList, installs the message router and registers the group and group-user info providers.
 * Successful server fetches write t_group, t_staff and t_group_member before their callbacks run,
 * so database reads made inside a callback see the new rows. Composite portraits built from up to
 * nine members are regenerated whenever the stored portrait is unusable, and groupRequestCache
 * keys stop duplicate work for the same group while a request is in flight.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEConversationObserver;
import cn.rongcloud.rce.lib.custom.appcan.message.GroupMemberInfoChangedNotifyMessage;
import cn.rongcloud.rce.lib.custom.appcan.task.ACServiceTask;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.CreateGroupResultInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.GroupNoticeInfoResult;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalFavGroupListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupInviteInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupMemberListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupUnreadCountInfo;
import cn.rongcloud.rce.lib.model.internal.InternalUpdateResultInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.net.HttpCommonHeadersHandler;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import cn.rongcloud.rce.lib.utils.SystemUtils;

import com.google.gson.Gson;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.RongCache;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTask extends ITask {
    /**
     * Upper bound on members drawn into a composite portrait. It is also the member-count
     * threshold used when deciding whether an invite should rebuild the portrait, and it matches
     * the "limit 9" in containsIn9GroupMemberIds, so portrait contents and the membership checks
     * agree.
     */
    private static final int GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER = 9;
    /**
     * Portrait edge length in dp; PortraitUtils.dip2px converts it to pixels for the current
     * screen density before the avatar is assembled.
     */
    private static final int GROUP_PORTRAIT_SIZE = 75;
    /**
     * REST paths passed to HttpClientHelper. The %s slots take the group id and, for member paths,
     * the member id, both filled with String.format; GROUP_LIST also takes an offset, a limit and
     * a type.
     */
    private static final String GROUP_CREATE = "/groups";
    private static final String GROUP_DELETE = "/groups/%s/delete";
    private static final String GROUP_QUIT = "/groups/%s/quit";
    private static final String GROUP_INFO = "/groups/%s";
    private static final String GROUP_UPDATE_NAME = "/groups/%s/name";
    private static final String GROUP_UPDATE_PORTRAIT = "/groups/%s/portrait";
    private static final String GROUP_INVITE = "/groups/%s/invite";
    private static final String GROUP_JOIN = "/groups/%s/join";
    private static final String GROUP_UPDATE_PERMISSION = "/groups/%s/permission";
    private static final String GROUP_JOIN_RECEIVER_UNREAD_COUNT = "/groups/receiver_unread";
    private static final String GROUP_GET_RECEIVERS = "/groups/receivers";
    private static final String GROUP_CLEAR_APPROVE_UNREAD_COUNT = "/groups/clear_receiver_unread";
    private static final String GROUP_CLEAR_APPROVAL_LIST = "/groups/clear_receiver";
    private static final String GROUP_PASS_APPROVAL = "/groups/%s/approve_receiver/%s";
    private static final String GROUP_REMOVE_MEMBER = "/groups/%s/remove";
    private static final String GROUP_MEMBER_LIST = "/groups/%s/members";
    private static final String GROUP_MEMBER = "/groups/%s/members/%s";
    private static final String GROUP_UPDATE_ALIAS = "/groups/%s/members/%s/alias";
    private static final String GROUP_LIST = "/groups/mine?offset=%d&limit=%d&type=%s";
    private static final String FAV_GROUP_LIST = "/favgroups";
    private static final String FAV_GROUP_ADD = "/favgroups/add";
    private static final String FAV_GROUP_DELETE = "/favgroups/delete";
    private static final String GROUP_SET_ALL_MUTE_STATUS = "/groups/%s/gag/set_all_mute";
    private static final String GROUP_SET_MEMBER_MUTE_STATUS = "/groups/%s/gag/set_member_mute";
    private static final String GROUP_GET_NOTICE = "/groups/%s/notice";
    private static final String GROUP_NOTICE_PUBLISH = "/groups/%s/notice/publish";
    private static final String GROUP_CLEAR_NOTICE = "/groups/%s/notice/delete";

    /**
     * Key prefixes for groupRequestCache. Each is concatenated with a group id, so a pending
     * portrait generation and a pending group refresh for the same group use separate keys and
     * cannot block each other.
     */
    private static final String generateGroupPortrait = "generateGroupPortrait";
    private static final String updateGroupInfo = "updateAndPostGroupInfo";

    /**
     * Wall-clock milliseconds of the latest successful connection, 0 until onConnectSuccess runs.
     * Mute notifications whose sentTime is earlier than this still refresh local data but post no
     * GroupMuteEvent.
     */
    private long connectedTime = 0;
    /**
     * Bounded cache of 20 entries mapping a prefixed group id to a version string. A key being
     * present means a portrait generation or group refresh for that group has started and not yet
     * finished; the entry is removed on success and on failure.
     */
    private RongCache<String, String> groupRequestCache = new RongCache<>(20);

    /**
     * Listeners told when a group is dismissed. The list is created in onInit, so
     * addGroupActionObserver must not be called before onInit. The router iterates it directly and
     * it is not synchronized.
     */
    private List<GroupActionObserver> observerList;

    /**
     * Favourite-group list version read from VersionHelper in onPrepareSyncData and sent as the
     * "version" query parameter with each favourite-list fetch.
     */
    private long favGroupVersion;

    /**
     * User type recorded in onPrepareSyncData. When it is VISITOR, single-member fetches also
     * write the member into t_staff with the id replaced by the member's mid.
     */
    private UserType curUserType;

    /**
     * Group-wide mute flag as stored in t_group.is_mute and reported on GroupInfo.
     */
    public enum GroupMuteStatus {
        MUTE_OFF(0), MUTE_ON(1);

        private int value;

        GroupMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear lookup by stored integer. Unlike Enum.valueOf(String), an unknown code does not
         * throw and falls back to MUTE_OFF, so a value such as 7 read from the database reads as
         * unmuted.
         */
        public static GroupMuteStatus valueOf(int code) {
            for (GroupMuteStatus groupMuteStatus : GroupMuteStatus.values()) {
                if(code == groupMuteStatus.getValue()){
                    return groupMuteStatus;
                }
            }
            return MUTE_OFF;
        }
    }

    /**
     * Per-member mute state as stored in t_group_member.mute_status and sent as "mute_status" in
     * setMembersMuteStatus. Here 1 means blacklist and 2 means whitelist.
     */
    public enum GroupMemberMuteStatus {
        NORMAL(0), MUTE_BLACKLIST(1), MUTE_WHITELIST(2);

        private int value;

        GroupMemberMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes map to NORMAL rather than throwing, so rows with an unexpected mute_status
         * read as unmuted members.
         */
        public static GroupMemberMuteStatus valueOf(int code) {
            for (GroupMemberMuteStatus groupMemberMuteStatus : GroupMemberMuteStatus.values()) {
                if (code == groupMemberMuteStatus.getValue()) {
                    return groupMemberMuteStatus;
                }
            }

            return NORMAL;
        }
    }

    /**
     * Join-approval switch stored in t_group.is_verify and sent as "need_join_permit" by
     * updateGroupPermission.
     */
    public enum GroupJoinVerify {
        VERIFY_OFF(0), VERIFY_ON(1);

        private int value;

        GroupJoinVerify(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Any code other than 0 or 1 falls back to VERIFY_OFF.
         */
        public static GroupJoinVerify valueOf(int code) {
            for (GroupJoinVerify groupJoinVerify : GroupJoinVerify.values()) {
                if (code == groupJoinVerify.getValue()) {
                    return groupJoinVerify;
                }
            }

            return VERIFY_OFF;
        }
    }

    /**
     * Group lifecycle state stored in t_group.group_status; the codes are 0 and 2, with no member
     * for 1.
     */
    public enum GroupStatus {
        NORMAL(0), DISMISS(2);

        private int value;

        GroupStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Codes without a matching constant, for example 1, fall back to NORMAL.
         */
        public static GroupStatus valueOf(int code) {
            for (GroupStatus groupStatus : GroupStatus.values()) {
                if (code == groupStatus.getValue()) {
                    return groupStatus;
                }
            }
            return NORMAL;
        }
    }

    /**
     * Holder idiom: the JVM initialises SingleTonHolder on the first getInstance call, so the
     * instance is created lazily and class initialisation makes that creation thread-safe without
     * locking.
     */
    private static class SingleTonHolder {
        private static GroupTask sIns = new GroupTask();
    }

    private GroupTask() {
    }

    /**
     * Returns the shared instance; onInit must still be called on it before any method that
     * touches observerList or taskDispatcher.
     */
    public static GroupTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * Wires the task into the app. It installs the common request headers, registers the custom
     * message type, adds a message router that reacts to group notifications, and registers
     * providers that fill the IM kit's group and group-member caches on demand. The providers
     * return null at once and deliver their data later through refreshGroupInfoCache and
     * refreshGroupUserInfoCache.
     */
    @Override
    public void onInit(final Context context, EABConfig config, TaskDispatcher dispatcher) {
        super.onInit(context, config, dispatcher);

        observerList = new ArrayList<>();

        // Installed on the shared HttpClientHelper, so requests sent through it from this class
        // carry the headers built from the application context and config.
        taskDispatcher.getHttpClientHelper().setCommonHeadersHandler(HttpCommonHeadersHandler.getInstance(context.getApplicationContext(), config));
        // Registering the class lets incoming messages of this type be decoded into
        // GroupMemberInfoChangedNotifyMessage, which the router's last branch checks for with
        // instanceof.
        RongIM.registerMessageType(GroupMemberInfoChangedNotifyMessage.class);

        // Dispatches on the message content type. It returns true for update-status, group notify,
        // member-changed, command, notice and join-verify messages even when their action matches
        // no case; GroupMemberInfoChangedNotifyMessage and every other type fall through to return
        // false.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {

            @Override
            public boolean onReceived(final Message message, int left) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) message.getContent();
                    /* 常用组织变动 */
                    switch (updateStatusMessage.getCommandType()) {
                        // Favourite-group changes are submitted to FastOperationsThrottle under
                        // one fixed key with PERIOD_LAST and a 1000 ms period, so a burst of these
                        // notifications does not start one server fetch per message.
                        case Fav_Group_Updated:
                            FastOperationsThrottle.getInstance().submitOperation("getFavGroupsFromServer-Fav_Group_Updated", FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000, new Runnable() {
                                @Override
                                public void run() {
                                    getFavGroupsFromServer(favGroupVersion, new Callback<List<FavGroupInfo>>() {
                                        @Override
                                        public void onSuccess(List<FavGroupInfo> favGroupInfos) {
                                            if (taskDispatcher.getAcRceObserver() != null) {
                                                // An empty group id is passed with false after the
                                                // whole favourite list has been refetched, instead
                                                // of naming one group.
                                                taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkGroup("", false);
                                            }
                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            RceLog.w(TAG, "Fav_Group_Updated, fetch data failed!!! errorCode: " + errorCode);
                                        }
                                    });
                                }
                            });
                            break;

                        // Only acts when the updated staff is the current user. Each local group
                        // whose first nine members include that user is refreshed through
                        // updateAndPostGroupInfo with null, which fetches from the server and
                        // rebuilds the composite portrait if the stored one is unusable.
                        case Staff_Updated:
                            if (!TextUtils.isEmpty(updateStatusMessage.getId())
                                    && updateStatusMessage.getId().equals(RongIM.getInstance().getCurrentUserId())) {
                                // getAllGroupInfosFromDb loads every group together with its
                                // members, one member query per group, before the loop checks each
                                // one.
                                List<GroupInfo> groupInfos = getAllGroupInfosFromDb();
                                for (GroupInfo info : groupInfos) {
                                    String groupId = info.getId();
                                    List<String> memberIds = Collections.singletonList(updateStatusMessage.getId());
                                    if (containsIn9GroupMemberIds(groupId, memberIds)) {
                                        updateAndPostGroupInfo(groupId, null);
                                    }
                                }
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupNotifyMessage) {
                    GroupNotifyMessage msg = (GroupNotifyMessage) message.getContent();
                    RceLog.d(TAG, "rcv GroupNotifyMessage : " + message.getTargetId() + ", " + msg.getActionType());
                    // A notify message without a group id is consumed (true) but changes nothing.
                    if (TextUtils.isEmpty(msg.getGroupId())) {
                        RceLog.d(TAG, "rcv GroupNotifyMessage wrong: groupId is null.");
                        return true;
                    }
                    switch (msg.getActionType()) {
                        // Creation refreshes the favourite list and announces the conversation to
                        // the observer, using the IM kit's cached Group when it has one and
                        // otherwise a placeholder with an empty name and portrait.
                        case ACTION_CREATE:
                            getFavGroupsFromServer(favGroupVersion, null);
                            Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                            if (groupInfo == null) {
                                groupInfo = new Group(message.getTargetId(), "", Uri.parse(""));
                            }
                            if (taskDispatcher.getAcRceObserver() != null) {
                                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(groupInfo, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_ADD);
                            }
                            break;

                        // Dismissal notifies registered GroupActionObservers before any local
                        // cleanup, so they still see the message while the group's rows exist.
                        case ACTION_DISMISS:
                            hangUpWhenQuitGroup();

                            for (GroupActionObserver observer : observerList) {
                                observer.onDismissed(msg);
                            }

                            // For CUSTOM groups the conversation and its messages are removed only
                            // when the current user performed the dismissal; for other group types
                            // they are always removed.
                            if (msg.getGroupType() != GroupInfo.GroupType.CUSTOM
                                    || CacheTask.getInstance().getUserId().equals(msg.getOperatorId())) {
                                IMTask.IMKitApi.removeConversation(message.getConversationType(), message.getTargetId(), null);
                                IMTask.IMKitApi.clearMessages(message.getConversationType(), message.getTargetId(), null);
                            }
                            // The favourite entry, the group row and every membership row for the
                            // group are deleted, so later reads of this group return null and a
                            // GroupInfoProvider lookup goes to the server.
                            removeFavGroupFromDb(message.getTargetId());
                            removeGroupFromDb(message.getTargetId());
                            clearGroupMemberFromDb(message.getTargetId());
                            if (taskDispatcher.getAcRceObserver() != null) {
                                taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkGroup(message.getTargetId(), false);
                            }
                            if (!TextUtils.isEmpty(message.getTargetId()) && taskDispatcher.getAcRceObserver() != null) {
                                Group groupInfoDismiss = new Group(message.getTargetId(), "", Uri.parse(""));
                                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(groupInfoDismiss, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                            }
                            EventBus.getDefault().post(new Event.BackToAppCanActivityEvent()); //  组织或讨论组解散时，返回应用推荐工作台页面
                            break;

                        case ACTION_RENAME:
                            // The notify message's data carries the new name, which is written to
                            // t_group before the cache or portrait is refreshed.
                            updateAndPostGroupName(message.getTargetId(), msg.getData());
                            break;

                        // A manager change triggers a server refetch; the manager id is then
                        // written to t_group and a GroupInfoUpdateEvent is posted.
                        case ACTION_UPDATE_GROUP_MANAGER:
                            getGroupManagerFromServer(msg.getGroupId());
                            break;

                        case ACTION_NOTICE_DELETE:
                            clearGroupNoticeToDB(msg.getGroupId());
                            break;

                        case ACTION_MUTE_OPEN: // 全员禁言
                        case ACTION_MUTE_CLOSE: // 解除全员禁言
                            // The refetch stores the new is_mute value through saveGroupInfoToDb
                            // before the event is posted, so listeners that read the database see
                            // the updated state.
                            getGroupInfoFromServer(message.getTargetId(), null, new Callback<GroupInfo>() {
                                @Override
                                public void onSuccess(final GroupInfo groupInfo) {
                                    // Messages sent before the latest connection still refresh the
                                    // stored group but post no event. With connectedTime 1000 and
                                    // sentTime 900 the method returns; with sentTime 1200 the
                                    // GroupMuteEvent is posted.
                                    if (message.getSentTime() < connectedTime) {
                                        return;
                                    }
                                    EventBus.getDefault().post(new GroupMuteEvent(message.getTargetId(), msg, message.getSentTime()));
                                }

                                @Override
                                public void onFail(RceErrorCode errorCode) {
                                    RceLog.e(TAG, "action : " + msg.getActionType() + " get group info failed");
                                }
                            });
                            break;

                        case ACTION_MUTE_ADD: // 单人禁言
                        case ACTION_MUTE_REMOVE: // 解除单人禁言
                            // Single-member mute changes are handled only when the current user is
                            // the operator or one of the targets; otherwise nothing is refetched.
                            if (msg.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId()) ||
                                    msg.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId())) {
                                // 获取组织成员列表
                                getGroupMembersFromServer(message.getTargetId(), new Callback<List<GroupMemberInfo>>() {
                                    @Override
                                    public void onSuccess(List<GroupMemberInfo> groupMemberInfos) {
                                        if (message.getSentTime() < connectedTime) {
                                            return;
                                        }
                                        EventBus.getDefault().post(new GroupMuteEvent(message.getTargetId(), msg, message.getSentTime()));
                                    }

                                    @Override
                                    public void onFail(RceErrorCode errorCode) {
                                    }
                                });
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupMemberChangedNotifyMessage) {
                    GroupMemberChangedNotifyMessage msg = (GroupMemberChangedNotifyMessage) message.getContent();
                    RceLog.d(TAG, "rcv GroupMemberChangedNotifyMessage : " + message.getTargetId() + ", " + msg.getActionType());
                    // True when the current user is among the members the message is about, which
                    // decides whether kick and quit tear down the local group.
                    boolean isMyGroup = msg.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId());
                    switch (msg.getActionType()) {
                        case ACTION_INVITE:
                            // Uses the local member count as it stands before any refetch. With 5
                            // stored members the portrait is rebuilt; with 12, only the group row
                            // is refreshed, sending the locally stored version.
                            int memberCount = getGroupMemberCount(message.getTargetId());
                            if (memberCount < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER) {
                                updateAndPostGroupInfo(message.getTargetId(), null); // 加入组织时，成员总数没到 9 个之前，每次都更新组合
                            } else {
                                // getGroupVersion returns 0 when the group has no local row, so an
                                // unknown group is requested with version "0".
                                int version = getGroupVersion(message.getTargetId());
                                Map<String, String> params = new HashMap<>();
                                params.put("version", version + "");
                                getGroupInfoFromServer(message.getTargetId(), params, null); // 加入组织时，成员总数超过 9 个时，为了获得 version，更新本地组织信息，但不生成组合
                            }
                            // The IM kit's cached Group is preferred for the observer; a
                            // placeholder with an empty name and portrait is used when the cache
                            // has none.
                            Group groupInfoInvite = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                            if (groupInfoInvite == null) {
                                groupInfoInvite = new Group(message.getTargetId(), "", Uri.parse(""));
                            }
                            if (taskDispatcher.getAcRceObserver() != null) {
                                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(groupInfoInvite, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_ADD);
                            }
                            break;

                        case ACTION_KICK:
                            // When the current user is the one removed, the favourite entry is
                            // deleted and the observer is told to unmark the group and remove the
                            // conversation.
                            if (isMyGroup) {
                                hangUpWhenQuitGroup();
                                removeFavGroupFromDb(message.getTargetId());
                                if (taskDispatcher.getAcRceObserver() != null) {
                                    taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkGroup(msg.getGroupId(), false);
                                }
                                if (!TextUtils.isEmpty(message.getTargetId()) && taskDispatcher.getAcRceObserver() != null) {
                                    Group groupInfoKick = new Group(message.getTargetId(), "", Uri.parse(""));
                                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(groupInfoKick, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                                }
                            }
                            // The check runs before the rows are deleted, because afterwards the
                            // removed ids are no longer in t_group_member and could never be found
                            // among the first nine.
                            boolean isIn9GroupMemberIdsForKick = containsIn9GroupMemberIds(message.getTargetId(), msg.getTargetUserIds());
                            removeGroupMemberFromDb(msg.getGroupId(), msg.getTargetUserIds());
                            // A removed member who was drawn in the portrait forces a rebuild;
                            // otherwise the group is refetched only so that listeners get a
                            // GroupInfoUpdateEvent with the new member list.
                            if (isIn9GroupMemberIdsForKick) {
                                updateAndPostGroupInfo(message.getTargetId(), null);
                            } else {
                                getGroupInfoFromServer(message.getTargetId(), null, new SimpleResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                        EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                    }
                                });
                            }
                            break;

                        case ACTION_QUIT:
                            // The current user quitting clears the conversation's messages,
                            // removes the conversation, unmutes it and, only after the unmute
                            // reports true, resets its notification status to NOTIFY, then deletes
                            // the group row.
                            if (isMyGroup) {
                                hangUpWhenQuitGroup();
                                IMTask.IMKitApi.clearMessages(message.getConversationType(), msg.getGroupId(), null);
                                IMTask.IMKitApi.removeConversation(message.getConversationType(), msg.getGroupId(), null);
                                ConversationTask.getInstance().setConversationMuteStatus(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {
                                        IMTask.IMKitApi.setConversationNotificationStatus(message.getConversationType(), message.getTargetId(), Conversation.ConversationNotificationStatus.NOTIFY, null);
                                    }
                                });
                                removeGroupFromDb(msg.getGroupId());
                                if (taskDispatcher.getAcRceObserver() != null) {
                                    taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkGroup(msg.getGroupId(), false);
                                }
                                if (!TextUtils.isEmpty(message.getTargetId()) && taskDispatcher.getAcRceObserver() != null) {
                                    Group groupInfoQuit = new Group(message.getTargetId(), "", Uri.parse(""));
                                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(groupInfoQuit, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                                }
                            } else {
                                // Another member quitting: that member's rows are deleted, then
                                // the group is either refreshed with a portrait check or refetched
                                // so a GroupInfoUpdateEvent is posted.
                                removeGroupMemberFromDb(msg.getGroupId(), msg.getTargetUserIds());
                                if (containsIn9GroupMemberIds(message.getTargetId(), msg.getTargetUserIds())) {
                                    updateAndPostGroupInfo(message.getTargetId(), null);
                                } else {
                                    getGroupInfoFromServer(message.getTargetId(), null, new SimpleResultCallback<GroupInfo>() {
                                        @Override
                                        public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                            EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                        }
                                    });
                                }
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupCommandMessage) {
                    GroupCommandMessage msg = (GroupCommandMessage) message.getContent();
                    switch (msg.getActionType()) {
                        case ACTION_UPDATE_PORTRAIT:
                            // The server already holds the new portrait, so the refetched URL is
                            // pushed into the IM cache and observer without building a composite.
                            updateAndPostGroupPortrait(message.getTargetId());
                            break;

                        case ACTION_OPEN_JOIN_PERMIT:
                        case ACTION_CLOSE_JOIN_PERMIT:
                            // Toggling join approval only needs the refetch, which rewrites
                            // is_verify in t_group; no callback is given.
                            getGroupInfoFromServer(message.getTargetId(), null, null);
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupNoticeMessage) {
                    GroupNoticeMessage msg = (GroupNoticeMessage) message.getContent();
                    switch (msg.getActionType()) {
                        case ACTION_PUBLISH:
                            // The published notice is fetched and written to t_group.notice before
                            // any local notification is shown.
                            getGroupNotice(msg.getGroupId(), null);
                            // A local push notification is built only while the app is in the
                            // background.
                            if (SystemUtils.isInBackground(context)) {
                                PushNotificationMessage pushMessage = new PushNotificationMessage();
                                // The title resource is found by name at runtime with
                                // getIdentifier. If no string named rce_group_notice exists in the
                                // app package, getIdentifier returns 0 and getString throws
                                // Resources.NotFoundException.
                                String title = context.getResources().getString(context.getResources().getIdentifier("rce_group_notice", "string", context.getPackageName()));
                                pushMessage.setPushContent(context.getString(io.rong.imkit.R.string.rc_message_content_mentioned) + msg.getOperatorName() + " : " + title + " : " + msg.getContent());
                                pushMessage.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
                                pushMessage.setTargetId(message.getTargetId());
                                pushMessage.setSenderId(message.getSenderUserId());
                                pushMessage.setTargetUserName(msg.getGroupName());
                                pushMessage.setObjectName(message.getObjectName());
                                pushMessage.setPushFlag("false");
                                RongPushClient.sendNotification(context, pushMessage);
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupJoinVerifyNotifyMessage) {
                    GroupJoinVerifyNotifyMessage notifyMessage = (GroupJoinVerifyNotifyMessage) message.getContent();
                    // Only CLEAR_UNREAD produces an event; other join-verify actions are consumed
                    // without effect.
                    if (notifyMessage.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD) {
                        EventBus.getDefault().post(new Event.ClearApprovalUnreadCount());
                    }
                    return true;
                } else if (message.getContent() instanceof GroupMemberInfoChangedNotifyMessage) {
                    final GroupMemberInfoChangedNotifyMessage msg = (GroupMemberInfoChangedNotifyMessage) message.getContent();
                    RceLog.d(TAG, "rcv GroupMemberInfoChangedNotifyMessage : " + message.getTargetId() + ", " + msg.getActionType());

                    List<String> targetUserIds = msg.getTargetUserIds();
                    switch (msg.getActionType()) {

                        case ACTION_MEMBER_ALIAS_UPDATE:
                            String groupId = msg.getGroupId();
                            if (!targetUserIds.isEmpty()) {
                                // 只取第一个成员向服务端拉取群昵称，其余的忽略
                                String first = targetUserIds.get(0);
                                // getInstance() returns this same singleton; the fetched nickname
                                // is written to t_group_member before the
                                // GroupMemberAliasChangedEvent is posted.
                                getInstance().getGroupMemberNickNameFromServer(groupId, first, new SimpleResultCallback<GroupSingleMemberInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
                                        RceLog.d(TAG, "GroupMemberInfoChangedNotifyMessage ACTION_MEMBER_ALIAS_UPDATE : " + groupSingleMemberInfo.getGroupId() + ", " + groupSingleMemberInfo.getMemberId() + ", " + groupSingleMemberInfo.getAlias());
                                        EventBus.getDefault().post(new Event.GroupMemberAliasChangedEvent(groupSingleMemberInfo.getGroupId(), groupSingleMemberInfo.getMemberId(), groupSingleMemberInfo.getAlias()));
                                    }

                                    @Override
                                    public void onFailOnUiThread(RceErrorCode errorCode) {
                                        super.onFailOnUiThread(errorCode);
                                    }
                                });
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // Called by the IM kit when it needs a group's name and portrait. It returns null at once;
        // the result arrives later through refreshGroupInfoCache, or through replaceGroupPortrait
        // when the portrait must be built.
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(final String groupId) {
                GroupTask.getInstance().getGroupInfo(groupId, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo localGroupInfo) {
                        // Three outcomes: a usable portrait URL is pushed as is; a group with no
                        // members gets its name and an empty portrait; otherwise a composite
                        // portrait is generated from the members.
                        boolean isGroupPortraitExist = isGroupPortraitExist(localGroupInfo.getPortraitUrl());
                        RceLog.i(TAG, "groupInfoProvider: " + groupId + ", url = " + localGroupInfo.getPortraitUrl() + ", exist = " + isGroupPortraitExist);
                        if (!isGroupPortraitExist) {
                            if (localGroupInfo.getMembers() == null || localGroupInfo.getMembers().size() == 0) { //极端情况没有群成员
                                Group group = new Group(groupId, localGroupInfo.getName(), Uri.parse(""));
                                IMTask.IMKitApi.refreshGroupInfoCache(group);
                                if (taskDispatcher.getAcRceObserver() != null) {
                                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                                }
                            } else { //都不存在 需要重新生成所有的
                                replaceGroupPortrait(localGroupInfo);
                            }
                        } else {
                            Group group = new Group(groupId, localGroupInfo.getName(), Uri.parse(localGroupInfo.getPortraitUrl()));
                            IMTask.IMKitApi.refreshGroupInfoCache(group);
                            if (taskDispatcher.getAcRceObserver() != null) {
                                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                            }
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        RceLog.e(TAG, "GroupInfoProvider : " + errorCode);
                        // A NOT_SUPPORT error for a non-empty group id removes the conversation
                        // from the observer's list; other errors are only logged.
                        if (!TextUtils.isEmpty(groupId) && errorCode.equals(RceErrorCode.NOT_SUPPORT) && taskDispatcher.getAcRceObserver() != null) {
                            Group group = new Group(groupId, "", Uri.parse(""));
                            taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                        }
                    }
                });
                return null;
            }
        }, true);

        // Fills the IM kit's per-group display name for a member. Empty ids throw at once. The
        // name is resolved asynchronously and pushed with refreshGroupUserInfoCache, while the
        // method itself returns null.
        RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
            @Override
            public GroupUserInfo getGroupUserInfo(final String groupId, final String userId) {
                if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
                    throw new RuntimeException("groupId or userId can't be null");
                }

                RceLog.i(TAG, "getGroupUserInfo: " + groupId + ", user = " + userId);

                // getGroupMemberFromDb never returns null, only an unfilled object when the member
                // has no row, so reading its nickname in the callback cannot fail on a null
                // object.
                final GroupMemberInfo groupMemberInfo = getInstance().getGroupMemberFromDb(groupId, userId);
                UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        // Display name priority: staff alias, then the group nickname, then staff
                        // name, then user id. With alias empty and nickname "Ann" the result is
                        // "Ann"; with both empty and staff name empty it falls back to the user
                        // id.
                        String alias = TextUtils.isEmpty(staffInfo.getAlias()) ? (TextUtils.isEmpty(groupMemberInfo.getNickName()) ? (TextUtils.isEmpty(staffInfo.getName()) ? staffInfo.getUserId() : staffInfo.getName()) : groupMemberInfo.getNickName()) : staffInfo.getAlias();
                        GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, userId, alias);
                        IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                    }
                });
                return null;
            }
        }, true);
    }

    /**
     * Starts at most one composite-portrait generation per group at a time. synchronized makes the
     * check-then-put on groupRequestCache atomic. While the key exists, a second call for the same
     * group returns without action. The stored version is only logged.
     */
    private synchronized void replaceGroupPortrait(final GroupInfo localGroupInfo) {
        String version = groupRequestCache.get(generateGroupPortrait + localGroupInfo.getId());
        RceLog.i(TAG, "replaceGroupPortrait :" + localGroupInfo.getId() + ", v = " + version
                + ", groupVersion = " + localGroupInfo.getVersion() );
        if (version == null) {
            groupRequestCache.put(generateGroupPortrait + localGroupInfo.getId(), "" + localGroupInfo.getVersion());
            generateAndRefreshGroupPortrait(localGroupInfo, new SimpleResultCallback<Uri>() {
                @Override
                public void onSuccessOnUiThread(Uri uri) {
                    // The portrait URL is set on the caller's GroupInfo object itself, so the
                    // posted GroupInfoUpdateEvent carries the new file URI.
                    localGroupInfo.setPortraitUrl(uri.toString());
                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(localGroupInfo));
                    // The key is removed on success and on failure, so a later call can generate
                    // again, for example after member names arrive.
                    groupRequestCache.remove(generateGroupPortrait + localGroupInfo.getId());
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    groupRequestCache.remove(generateGroupPortrait + localGroupInfo.getId());
                }
            });
        }
    }

    /**
     * Applies a rename from a notify message. The row is read before the name is written so its
     * stored portrait URL can be reused. If the row is missing or its portrait is unusable, the
     * group goes through updateAndPostGroupInfo; with a null row that means a server fetch.
     */
    private void updateAndPostGroupName(String groupId, String data) {
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        updateGroupName(groupId, data);
        if (groupInfo != null && isGroupPortraitExist(groupInfo.getPortraitUrl())) { // 组织头像存在，则直接更新名称
            Group group = new Group(groupId, data, Uri.parse(groupInfo.getPortraitUrl()));
            IMTask.IMKitApi.refreshGroupInfoCache(group);
            if (taskDispatcher.getAcRceObserver() != null) {
                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
            }
        } else {
            if (groupInfo != null) {
                groupInfo.setName(data);
            }
            updateAndPostGroupInfo(groupId, groupInfo); // 组织头像不存在，更新组织信息
        }
    }

    /**
     * Refetches the group and pushes the server's portrait URL and name into the IM cache and the
     * observer. A NOT_SUPPORT failure removes the conversation instead.
     */
    private void updateAndPostGroupPortrait(final String groupId) {
        getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                Group group = new Group(groupId, groupInfo.getName(),
                        Uri.parse(groupInfo.getPortraitUrl()));
                IMTask.IMKitApi.refreshGroupInfoCache(group);
                if (taskDispatcher.getAcRceObserver() != null) {
                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e(TAG, "updateGroupPortrait " + errorCode);
                if (!TextUtils.isEmpty(groupId) && errorCode.equals(RceErrorCode.NOT_SUPPORT) && taskDispatcher.getAcRceObserver() != null) {
                    Group group = new Group(groupId, "", Uri.parse(""));
                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                }
            }
        });
    }

    /**
     * Refetches the group after a manager change. The manager id is written again through
     * updateGroupManagerToDb, then a GroupInfoUpdateEvent is posted.
     */
    private void getGroupManagerFromServer(String groupId) {
        getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                updateGroupManagerToDb(groupInfo.getId(), groupInfo.getManagerId());
                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e(TAG, "getGroupManagerFromServer " + errorCode);
            }
        });
    }

    /**
     * Refreshes a group's cached name and portrait. With a null localGroupInfo it fetches from the
     * server first; with a given object it only rebuilds the portrait when the stored one is
     * unusable. Example: with no pending entry, a null call stores "-1" and fetches; a call with
     * version 4 meanwhile passes because -1 < 4; another null call is then ignored because -1 < -1
     * is false.
     */
    private void updateAndPostGroupInfo(final String groupId, GroupInfo localGroupInfo) {
        final int localVersion = localGroupInfo != null ? localGroupInfo.getVersion() : -1;
        String pendingVersion = groupRequestCache.get(updateGroupInfo + groupId);
        RceLog.i(TAG, "updateAndPostGroupInfo : groupId = " + groupId + ", groupInfo = " + localGroupInfo + ", v1 = " + pendingVersion + ", v2 = " + localVersion);
        // A request is skipped while another for the same group is in flight, unless the caller
        // brings a newer version. A null local info yields localVersion = -1, which never beats a pending
        // entry.
        if (pendingVersion == null || Integer.parseInt(pendingVersion) < localVersion) {
            Map<String, String> params = new HashMap<>();
            params.put("version", localVersion + "");
            // The pending marker stores the previous cached version or "-1", not localVersion, so a later
            // call with a higher version can still get through.
            groupRequestCache.put(updateGroupInfo + groupId, pendingVersion == null ? "-1" : pendingVersion);
            if (localGroupInfo == null) {
                // The version sent here is -1 because no local info was given.
                getGroupInfoFromServer(groupId, params, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        Group group;
                        if (!isGroupPortraitExist(groupInfo.getPortraitUrl())) {
                            replaceGroupPortrait(groupInfo);
                        } else {
                            group = new Group(groupId, groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                            IMTask.IMKitApi.refreshGroupInfoCache(group);
                            if (taskDispatcher.getAcRceObserver() != null) {
                                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                            }
                        }
                        // The pending marker is cleared only after the server answer has been
                        // handled, so same-group calls that do not bring a higher version are
                        // rejected until then.
                        groupRequestCache.remove(updateGroupInfo + groupId);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        groupRequestCache.remove(updateGroupInfo + groupId);
                    }
                });
            } else {
                // On the local path nothing waits on the server, so the marker is cleared straight
                // away; replaceGroupPortrait keeps its own key for the generation it starts.
                if (!isGroupPortraitExist(localGroupInfo.getPortraitUrl())) {
                    replaceGroupPortrait(localGroupInfo);
                }
                groupRequestCache.remove(updateGroupInfo + groupId);
            }
        } else {
            RceLog.w(TAG, "ignore updateAndPostGroupInfo request : " + groupId + ", v1 = " + pendingVersion + ", v2 = " + localVersion);
        }
    }

    /**
     * Runs before data sync. It records the user type, loads the stored favourite-list version,
     * fetches the favourite list and then refetches each favourite group, and at the same time
     * refetches every locally stored group with its own version. The two kinds of fetch are not
     * ordered against each other.
     */
    @Override
    public void onPrepareSyncData(UserType userType, SyncDataResultCallback callback) {
        curUserType = userType;

        favGroupVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FAV_GROUP);
        getFavGroupsFromServer(favGroupVersion, new Callback<List<FavGroupInfo>>() {
            @Override
            public void onSuccess(List<FavGroupInfo> favGroupInfos) {
                if (favGroupInfos != null) {
                    RceLog.d(TAG, "getFavGroups : favGroupSize = " + favGroupInfos.size());
                    for (FavGroupInfo favGroupInfo : favGroupInfos) {
                        getGroupInfoFromServer(favGroupInfo.getId(), null, null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.w(TAG, "FavGroups : " + errorCode);
            }
        });
        syncLocalGroupInfo();
    }

    /**
     * Creates a CUSTOM group on the server, sending the type as the enum's ordinal. On success it
     * starts group-info and member fetches without waiting for them and reports the new id at
     * once, so the local rows may not exist yet when the callback runs.
     */
    public void createGroup(String groupName, String groupPortraitUrl, List<String> groupMemberIds, final SimpleResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", groupName);
        params.put("portrait_url", groupPortraitUrl);
        params.put("member_ids", groupMemberIds);
        params.put("type", GroupInfo.GroupType.CUSTOM.ordinal());
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(GROUP_CREATE, params, new HttpClientHelper.Callback<CreateGroupResultInfo>() {
            @Override
            public void onSuccess(final CreateGroupResultInfo result) {
                String groupId = result.getId();

                getGroupInfoFromServer(groupId, null, null);
                getGroupMembersFromServer(groupId, null);

                if (callback != null) {
                    callback.onSuccess(groupId);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Dismisses the group on the server. The callback fires before the local favourite and group
     * rows are deleted and the conversation is removed.
     */
    public void deleteGroup(final String groupId, final BooleanResultCallback callback) {
        String url = String.format(GROUP_DELETE, groupId);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
                removeGroupFromDb(groupId);
                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Leaves the group on the server. The same local cleanup as deleteGroup runs after the
     * callback has been told of success.
     */
    public void quitGroup(final String groupId, final BooleanResultCallback callback) {
        String url = String.format(GROUP_QUIT, groupId);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
                removeGroupFromDb(groupId);
                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Database first, then server. The lookup runs on the work handler; a local hit calls back
     * from that thread, and a miss calls back from wherever the HTTP callback runs, after the
     * fetched group has been stored.
     */
    public void getGroupInfo(final String groupId, final Callback<GroupInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {

                GroupInfo localGroupInfo = getGroupInfoFromDb(groupId);
                if (localGroupInfo == null) {
                    getGroupInfoFromServer(groupId, null, callback);
                } else if (callback != null) {
                    callback.onSuccess(localGroupInfo);
                }
            }
        });
    }

    /**
     * Counts membership rows for the group; 0 when the group has none stored.
     */
    private int getGroupMemberCount(String groupId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) as m_count from t_group_member where group_id = ?", new String[]{groupId});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("m_count"));
        }
        cursor.close();
        return count;
    }

    /**
     * True when any given id is among the group's first nine members. The ordering gorder,
     * create_dt, staff_id matches getGroupMembersFromDb, so these are the members a composite
     * portrait draws. With members ordered a..k and ids [j], the first nine are a..i and the
     * result is false.
     */
    private boolean containsIn9GroupMemberIds(String groupId, List<String> memberIds) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("select staff_id from t_group_member where group_id = ? order by gorder ASC, create_dt ASC, staff_id ASC limit 9", new String[]{groupId});
        List<String> groupMemberIdList = new ArrayList<>();
        while (cursor.moveToNext()) {
            groupMemberIdList.add(cursor.getString(cursor.getColumnIndex("staff_id")));
        }

        boolean contains = false;
        for (String memberId : groupMemberIdList) {
            if (memberIds.contains(memberId)) {
                contains = true;
                break;
            }
        }

        cursor.close();

        return contains;
    }

    /**
     * Public overload that sends no version parameter.
     */
    public void getGroupInfoFromServer(final String groupId, final Callback<GroupInfo> callback) {
        getGroupInfoFromServer(groupId, null, callback);
    }

    /**
     * Fetches one group, stores it and hands back a GroupInfo whose members are reread from the
     * database. The params map passed in gets "userId" added to it.
     */
    private void getGroupInfoFromServer(final String groupId, Map<String, String> params, final Callback<GroupInfo> callback) {
        String url = String.format(GROUP_INFO, groupId);
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().get(url, params, new HttpClientHelper.Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {

                // The group row is written before any member rows, so a reader that finds members
                // can also find the group.
                saveGroupInfoToDb(groupInfo);
                saveMemberListToDb(groupInfo.getMembers()); // 存完人员表之后才能存组人关系表
                // false keeps each member's existing gorder, so refetching a group does not
                // overwrite the order obtained from the member-list endpoint.
                saveGroupMemberListToDb(groupId, groupInfo.getMembers(), false);

                // Reread from the joined query so the callback's members carry gorder, staff alias
                // and department fields that the server payload's member list lacks.
                groupInfo.setMembers(getGroupMembersFromDb(groupId)); // saveGroupMemberListToDb之后，需要获得最新的数据
                if (callback != null) {
                    callback.onSuccess(groupInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Posts the lookup to the work handler; with a null callback nothing is queued.
     */
    public void getGroupInfosFromDb(final List<String> groupIds, final SimpleResultCallback<List<GroupInfo>> callback) {
        if (callback != null) {
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(getGroupInfosFromDb(groupIds));
                }
            });
        }
    }

    /**
     * Sends each locally stored group to the server with its stored version. All ids and versions
     * are read and the cursor closed before any request is made, so no database cursor is held
     * open across the network calls.
     */
    private void syncLocalGroupInfo() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("select uid, version from t_group", null);
        Map<String, Integer> groups = new HashMap<>();
        while (cursor.moveToNext()) {
            groups.put(cursor.getString(cursor.getColumnIndex("uid")), cursor.getInt(cursor.getColumnIndex("version")));
        }
        cursor.close();
        List<String> keys = new ArrayList<>(groups.keySet());
        for (String groupId : keys) {
            Map<String, String> params = new HashMap<>();
            String version = groups.get(groupId) + "";
            params.put("version", version);
            RceLog.d(TAG, "syncLocalGroupInfo : " + groupId + ", " + version);
            getGroupInfoFromServer(groupId, params, null);
        }
    }

    /**
     * Stored version of one group, 0 when no row exists.
     */
    private int getGroupVersion(String groupId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("select version from t_group where uid = ?", new String[]{ groupId });
        int version = 0;
        if (cursor.moveToFirst()) {
            version = cursor.getInt(cursor.getColumnIndex("version"));
        }
        cursor.close();
        return version;
    }

    /**
     * Single-id wrapper; null when the group is not stored.
     */
    public GroupInfo getGroupInfoFromDb(String groupId) {
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        List<GroupInfo> groupList = getGroupInfosFromDb(groupIds);
        return groupList == null || groupList.isEmpty() ? null : groupList.get(0);
    }

    /**
     * Builds the IN list by hand, doubling single quotes. Ids ["a", "b'c"] become ('a','b''c').
     * The version column is not selected, so objects built here carry GroupInfo's default version.
     * Members are loaded with a separate query per group.
     */
    private List<GroupInfo> getGroupInfosFromDb(List<String> groupIds) {
        List<GroupInfo> groupList = new ArrayList<>();
        if (groupIds == null || groupIds.isEmpty()) {
            return groupList;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String groupIdsStr = "(";
        for (int i = 0; i < groupIds.size(); i++) {
            if (i > 0) {
                groupIdsStr += ",";
            }
            groupIdsStr += "'" + String.valueOf(groupIds.get(i)).replace("'", "''") + "'";
        }
        groupIdsStr += ")";
        String sql = "SELECT `uid`, `name`, `portrait_url`, `type`, `depart_id`, `manager_id`, `creator_id`," +
                "`company_id`, `notice`, `member_count`, `max_count`, `is_mute`, `is_verify`, `group_status` FROM t_group WHERE `uid` in " + groupIdsStr;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            GroupInfo i = new GroupInfo();
            i.setId(cursor.getString(cursor.getColumnIndex("uid")));
            i.setName(cursor.getString(cursor.getColumnIndex("name")));
            i.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            i.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            i.setDepartId(cursor.getString(cursor.getColumnIndex("depart_id")));
            i.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            i.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
            i.setOrganizationId(cursor.getString(cursor.getColumnIndex("company_id")));
            i.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
            i.setMemberCnt(cursor.getInt(cursor.getColumnIndex("member_count")));
            i.setMaxCnt(cursor.getInt(cursor.getColumnIndex("max_count")));
            i.setGroupMuteStatus(GroupMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("is_mute"))));
            i.setJoinVerify(GroupJoinVerify.valueOf(cursor.getInt(cursor.getColumnIndex("is_verify"))));
            i.setGroupStatus(GroupStatus.valueOf(cursor.getInt(cursor.getColumnIndex("group_status"))));
            i.setMembers(getGroupMembersFromDb(i.getId()));
            groupList.add(i);
        }
        cursor.close();
        return groupList;
    }

    /**
     * Writes every column of a group row with INSERT OR REPLACE. SQLiteStatement.bindString throws
     * IllegalArgumentException for null, so the id, name, portrait URL, department, manager,
     * creator, notice and organization id must be non-null. The two pinyin columns are derived
     * from the name for searchGroupByGroupNameFromDb.
     */
    private void saveGroupInfoToDb(GroupInfo groupInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO t_group("
                + "uid, name, portrait_url, type, depart_id, manager_id, creator_id, notice, notice_update_dt, "
                + "member_count, max_count, company_id, version, pinyin_initial, pinyin_full, is_mute, is_verify, group_status) "
                + "VALUES("
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,?)");
        stmt.bindString(1, groupInfo.getId());
        stmt.bindString(2, groupInfo.getName());
        stmt.bindString(3, groupInfo.getPortraitUrl());
        stmt.bindLong(4, groupInfo.getType().ordinal());
        stmt.bindString(5, groupInfo.getDepartId());
        stmt.bindString(6, groupInfo.getManagerId());
        stmt.bindString(7, groupInfo.getCreatorId());
        stmt.bindString(8, groupInfo.getNotice());
        stmt.bindLong(9, groupInfo.getNoticeUpdateDt());
        stmt.bindLong(10, groupInfo.getMemberCnt());
        stmt.bindLong(11, groupInfo.getMaxCnt());
        stmt.bindString(12, groupInfo.getOrganizationId());
        stmt.bindLong(13, groupInfo.getVersion());
        stmt.bindString(14, SearchUtils.initialSearchableString(groupInfo.getName()));
        stmt.bindString(15, SearchUtils.fullSearchableString(groupInfo.getName()));
        stmt.bindLong(16, groupInfo.getGroupMuteStatus().getValue());
        stmt.bindLong(17, groupInfo.getJoinVerify().getValue());
        stmt.bindLong(18, groupInfo.getGroupStatus().getValue());
        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Stores a server-assigned portrait URL together with the version the server returned for that
     * change.
     */
    private void updateGroupPortrait(String groupId, String PortraitUrl, int version) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET portrait_url = ?, version = ?  where uid = ? ");
        stmt.bindString(1, PortraitUrl);
        stmt.bindLong(2, version);
        stmt.bindString(3, groupId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Local rename only; no row changes when the group is not stored, and a null name throws from
     * bindString.
     */
    private void updateGroupName(String groupId, String name) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET name = ?  where uid = ? ");
        stmt.bindString(1, name);
        stmt.bindString(2, groupId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes the group-wide mute flag after the server has accepted it.
     */
    private void updateGroupMuteStatus(String groupId, GroupMuteStatus status) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET is_mute = ?  where uid = ? ");
        stmt.bindLong(1, status.getValue());
        stmt.bindString(2, groupId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes one member's group alias; both the group id and staff id must match an existing row.
     */
    private void updateGroupAlias(String alias, String gid, String uid) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group_member SET galias = ?  where group_id = ? and staff_id = ?");
        stmt.bindString(1, alias);
        stmt.bindString(2, gid);
        stmt.bindString(3, uid);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes the join-approval flag after the server has accepted it.
     */
    private void updateGroupJoinValidation(String gid, GroupJoinVerify status) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET is_verify = ?  where uid = ? ");
        stmt.bindLong(1, status.getValue());
        stmt.bindString(2, gid);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes only the manager id column of the group row.
     */
    private void updateGroupManagerToDb(String gid, String managerId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET manager_id = ?  where uid = ? ");
        stmt.bindString(1, managerId);
        stmt.bindString(2, gid);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes the group row only; membership and favourite rows are handled by separate methods.
     */
    private void removeGroupFromDb(String gid) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("DELETE FROM t_group where uid = ?");
        stmt.bindString(1, gid);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Renames on the server, then in t_group. The IM kit's cached Group object is renamed in place
     * and passed to the observer, but only when the cache already holds that group. A NOT_SUPPORT
     * failure removes the conversation from the observer.
     */
    public void updateGroupName(final String groupId, final String name, final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_NAME, groupId);

        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupName(groupId, name); // 更新 group 表

                Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(groupId);
                if (groupInfo != null) {
                    groupInfo.setName(name);
                    if (taskDispatcher.getAcRceObserver() != null) {
                        taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(groupInfo, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
                if (!TextUtils.isEmpty(groupId) && errorCode.equals(RceErrorCode.NOT_SUPPORT) && taskDispatcher.getAcRceObserver() != null) {
                    Group group = new Group(groupId, "", Uri.parse(""));
                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                }
            }
        });
    }

    /**
     * Stores a new portrait URL without touching the version. An empty URL is ignored so a good
     * stored portrait is never blanked.
     */
    public void updateLocalGroupPortrait(String groupId, String portraitUrl) {
        if (TextUtils.isEmpty(portraitUrl)) {
            RceLog.w(TAG, "updateLocalGroupPortrait null");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET portrait_url = ? where uid = ? ");
        stmt.bindString(1, portraitUrl);
        stmt.bindString(2, groupId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean isGroupPortraitExist(String portraitUrl) {
        if (TextUtils.isEmpty(portraitUrl) || TextUtils.isEmpty(portraitUrl.trim())) {
            return false;
        }
        if (portraitUrl.toLowerCase().startsWith("file://")) {
            return new File(portraitUrl.substring("file://".length())).exists();
        }
        return portraitUrl.toLowerCase().startsWith("http") || portraitUrl.toLowerCase().startsWith("https");
    }

    /**
     * Sends the new portrait with a PUT and stores both the URL and the version returned by the
     * server. The callback fires before the local write.
     */
    public void updateGroupPortrait(final String id, final String portraitUrl, final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_PORTRAIT, id);
        Map<String, Object> params = new HashMap<>();
        params.put("portrait_url", portraitUrl);
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().put(url, params, new HttpClientHelper.Callback<InternalUpdateResultInfo>() {
            @Override
            public void onSuccess(InternalUpdateResultInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupPortrait(id, portraitUrl, result.getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Invites members, refetches the group and reports whether approval is needed, with 0 meaning
     * direct join. The composite is rebuilt only when both the new and the previous counts are
     * under nine. With 8 members now after adding 2, the previous count is 6 and it is rebuilt;
     * with 10 now it is not.
     */
    public void addMemberToGroup(final String groupId, final List<String> memberIds, final SimpleResultCallback<GroupInviteInfo> callback) {
        String url = String.format(GROUP_INVITE, groupId);
        Map<String, Object> params = new HashMap<>();
        params.put("ids", memberIds);
        params.put("userId", CacheTask.getInstance().getUserId());
        RceLog.d(TAG, "addMemberToGroup groupId = " + groupId);
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<InternalGroupInviteInfo>() {
            @Override
            public void onSuccess(final InternalGroupInviteInfo gsonGroupInviteInfo) {
                RceLog.d(TAG, "addMemberToGroup onSuccess  memberIds =" + memberIds.toString());
                getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        GroupInviteInfo groupInviteInfo = new GroupInviteInfo();
                        groupInviteInfo.setNeedJoinPermit(gsonGroupInviteInfo.getNeedJoniPermit() != 0); // 0:直接加入  1：需要审核
                        if (callback != null) {
                            callback.onSuccess(groupInviteInfo);
                        }

                        int originalMemberCnt = groupInfo.getMembers().size() - memberIds.size();
                        if (groupInfo.getMembers().size() < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER && originalMemberCnt < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER) {
                            updateAndPostGroupInfo(groupId, groupInfo); // 加入组织时，在添加完成之前成员总数和添加新成员之后，总数都没到 9 个，更新组合
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        RceLog.d(TAG, "addMemberToGroup onFail. errorCode:" + errorCode);
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.d(TAG, "addMemberToGroup fail  memberIds =" + memberIds.toString() + " errorCode = " + errorCode);
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Joins the current user to a group. No body or userId is sent; after success the group info
     * and member list are refetched without waiting.
     */
    public void joinGroup(final String groupId, final BooleanResultCallback callback) {
        String url = String.format(GROUP_JOIN, groupId);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                RceLog.d(TAG, "join success");
                if (callback != null) {
                    callback.onSuccess(true);
                }

                getGroupInfoFromServer(groupId, null, null);
                getGroupMembersFromServer(groupId, null);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.d(TAG, "join fail errorCode :" + errorCode + "---" + errorCode.getMessage());
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Deletes the listed members of one group in a single statement. The early return guarantees
     * at least one id, which the do-while relies on. Ids ["u1", "o'k"] produce IN ('u1','o''k').
     */
    private void removeGroupMemberFromDb(String gid, List<String> members) {
        if (members == null || members.isEmpty()) {
            RceLog.e(TAG, "removeGroupMemberFromDb exception: members size is 0");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        int i = 0;
        String membersStr = "(";
        do {
            membersStr += "'" + String.valueOf(members.get(i)).replace("'", "''") + "'";
            i++;
            if (i < members.size()) {
                membersStr += ",";
            }
        } while (i < members.size());
        membersStr += ")";
        SQLiteStatement stmt = db.compileStatement("DELETE FROM t_group_member where group_id = ? and staff_id in " + membersStr);
        stmt.bindString(1, gid);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes every membership row of the group, used when the group is dismissed.
     */
    private void clearGroupMemberFromDb(String gid) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("DELETE FROM t_group_member where group_id = ?");
        stmt.bindString(1, gid);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes members on the server. The first-nine check runs before the local rows are deleted
     * for the same reason as a kick. After the refetch, the portrait is rebuilt only if a removed
     * member was drawn in it.
     */
    public void removeMemberFromGroup(final String groupId, final List<String> members, final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", members);
        params.put("userId", CacheTask.getInstance().getUserId());
        String url = String.format(GROUP_REMOVE_MEMBER, groupId);
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                final boolean isExistIn9MemberIds = containsIn9GroupMemberIds(groupId, members);
                removeGroupMemberFromDb(groupId, members);
                getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        if (isExistIn9MemberIds) { // 被删除的成员在显示的组合头像中，更新组合
                            updateAndPostGroupInfo(groupId, groupInfo);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                    }
                });
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Fetches the full member list and stores it with the server's order, then adds any missing
     * staff rows. The callback gets the server's list, not a reread, and gets null when the
     * payload has no data.
     */
    public void getGroupMembersFromServer(final String groupId, final Callback<List<GroupMemberInfo>> callback) {
        String url = String.format(GROUP_MEMBER_LIST, groupId);

        Map<String, String> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().get(url, params, new HttpClientHelper.Callback<InternalGroupMemberListInfo>() {
            @Override
            public void onSuccess(InternalGroupMemberListInfo result) {
                if (result.getData() != null) {
                    saveGroupMemberListToDb(groupId, result.getData(), true);
                    saveMemberListToDb(result.getData());
                }

                if (callback != null) {
                    callback.onSuccess(result.getData());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Fetches one member and writes its membership row keyed by the member's mid. For visitors the
     * id is replaced with the mid so a staff row can be inserted. A null result is passed through
     * to the callback without being stored.
     */
    public void getGroupMemberFromServer(final String groupId, final String memberId,
                                         final SimpleResultCallback<GroupSingleMemberInfo> callback) {
        internalGetGroupMemberFromServer(groupId, memberId, new Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo groupSingleMemberInfo) {
                if (groupSingleMemberInfo != null) {
                    saveGroupMemberToDb(groupId, groupSingleMemberInfo);
                }

                if (groupSingleMemberInfo != null && UserType.VISITOR.equals(curUserType)) {
                    groupSingleMemberInfo.setId(groupSingleMemberInfo.getMid());
                    saveMemberToDb(groupSingleMemberInfo);
                }

                if (callback != null) {
                    callback.onSuccess(groupSingleMemberInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Plain request relay with no storage, shared by the two public single-member fetches.
     */
    private void internalGetGroupMemberFromServer(final String groupId, final String memberId,
                                                  final Callback<GroupSingleMemberInfo> callback) {
        String url = String.format(GROUP_MEMBER, groupId, memberId);
        Map<String, String> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().get(url, params, new HttpClientHelper.Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Fetches one member only to refresh the group nickname. A non-empty nickname is stored and
     * reported, and for visitors the staff row is added. Otherwise the stored nickname is cleared
     * to "" and the result, possibly null, is reported, but only when a callback was given.
     */
    public void getGroupMemberNickNameFromServer(final String groupId, final String memberId,
                                                 final SimpleResultCallback<GroupSingleMemberInfo> callback) {
        internalGetGroupMemberFromServer(groupId, memberId, new Callback<GroupSingleMemberInfo>() {

            @Override
            public void onSuccess(GroupSingleMemberInfo groupSingleMemberInfo) {
                if (groupSingleMemberInfo != null && !TextUtils.isEmpty(groupSingleMemberInfo.getNickName())) {
                    saveGroupMemberNickName2DB(groupId, memberId, groupSingleMemberInfo.getNickName());
                    if (callback != null) {
                        callback.onSuccess(groupSingleMemberInfo);
                    }
                    if (UserType.VISITOR.equals(curUserType)) {
                        groupSingleMemberInfo.setId(groupSingleMemberInfo.getMid());
                        saveMemberToDb(groupSingleMemberInfo);
                    }
                } else {
                    if (callback != null) {
                        saveGroupMemberNickName2DB(groupId, memberId, "");
                        callback.onSuccess(groupSingleMemberInfo);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Updates an existing membership row only; no row is created when the member is not stored.
     */
    private void saveGroupMemberNickName2DB(String groupId, String memberId, String nickName) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group_member SET galias = ?  where group_id = ? AND staff_id = ? ");
        stmt.bindString(1, nickName);
        stmt.bindString(2, groupId);
        stmt.bindString(3, memberId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * INSERT OR IGNORE keeps existing t_staff rows, so a group fetch adds unknown members but
     * never overwrites richer staff data. A null mobile becomes "" because bindString rejects
     * null; the name and portrait must still be non-null.
     */
    private void saveMemberListToDb(List<GroupMemberInfo> groupMembers) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT OR IGNORE INTO t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) VALUES (?, ?, ?, ?, ?, ?, ?)");
        for (GroupMemberInfo groupMemberInfo : groupMembers) {
            stmt.bindString(1, groupMemberInfo.getMemberId());
            stmt.bindString(2, groupMemberInfo.getName());
            stmt.bindString(3, groupMemberInfo.getMobile() == null ? "" : groupMemberInfo.getMobile());
            stmt.bindString(4, groupMemberInfo.getPortraitUrl());
            stmt.bindString(5, SearchUtils.initialSearchableString(groupMemberInfo.getName()));
            stmt.bindString(6, SearchUtils.fullSearchableString(groupMemberInfo.getName()));
            stmt.bindLong(7, groupMemberInfo.getUserType().getValue());
            stmt.executeInsert();
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same insert for one member; getMemberId must be set, which the visitor path does by copying
     * the mid into the id first.
     */
    private void saveMemberToDb(GroupMemberInfo groupSingleMemberInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT OR IGNORE INTO t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) VALUES (?, ?, ?, ?, ?, ?, ?)");
        stmt.bindString(1, groupSingleMemberInfo.getMemberId());
        stmt.bindString(2, groupSingleMemberInfo.getName());
        stmt.bindString(3, groupSingleMemberInfo.getMobile() == null ? "" : groupSingleMemberInfo.getMobile());
        stmt.bindString(4, groupSingleMemberInfo.getPortraitUrl());
        stmt.bindString(5, SearchUtils.initialSearchableString(groupSingleMemberInfo.getName()));
        stmt.bindString(6, SearchUtils.fullSearchableString(groupSingleMemberInfo.getName()));
        stmt.bindLong(7, groupSingleMemberInfo.getUserType().getValue());
        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Defaults: no forced server refresh, and the local list is reported.
     */
    public void getGroupMemberList(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback) {
        getGroupMemberList(groupId, callback, false);
    }

    /**
     * Reports the local list, optionally followed by a server refresh.
     */
    public void getGroupMemberList(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback, boolean forceUpdateFromServer) {
        getGroupMemberList(groupId, callback, forceUpdateFromServer, true);
    }

    /**
     * On the work handler: no local rows leads to a server fetch, but only when a callback exists.
     * With local rows the callback can fire twice: once with the stored list, then again after a
     * forced refresh. The refresh re-enters with defaults, so force is false the second time and
     * the recursion stops.
     */
    public void getGroupMemberList(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback, final boolean forceRefreshFromServer, final boolean withLocalCallback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<GroupMemberInfo> list = getGroupMembersFromDb(groupId);
                if (list == null) {
                    if (callback != null) {
                        getGroupMembersFromServer(groupId, callback);
                    }
                } else {
                    if (callback != null) {
                        if (withLocalCallback) {
                            callback.onSuccess(list);
                        }
                        if (forceRefreshFromServer) {
                            getGroupMembersFromServer(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                                    getGroupMemberList(groupId, callback);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes membership rows. With withOrder the server's gorder is stored; without it the
     * subquery keeps each member's current gorder and leaves NULL for new members. SQLite sorts
     * NULL first in ASC order, so new members sort ahead of ordered ones until a member-list fetch
     * assigns their order.
     */
    private void saveGroupMemberListToDb(String groupId, List<GroupMemberInfo> groupMembers, boolean withOrder) {
        if (withOrder) {
            SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO t_group_member(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) VALUES(?, ?, ?, ?, ?, ?, ?)");
            db.beginTransaction();
            for (GroupMemberInfo info : groupMembers) {
                stmt.clearBindings();
                stmt.bindString(1, groupId);
                stmt.bindString(2, info.getMemberId());
                stmt.bindLong(3, info.getOrder());
                stmt.bindString(4, info.getNickName());
                stmt.bindLong(5, info.getCreateDt());
                stmt.bindLong(6, info.getUpdateDt());
                stmt.bindLong(7, info.getMemberMuteStatus().getValue());
                stmt.executeInsert();
            }
            stmt.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        } else {
            SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO t_group_member(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) VALUES(?, ?, (SELECT gorder FROM t_group_member WHERE group_id = ? AND staff_id = ?), ?, ?, ?, ?)");
            db.beginTransaction();
            for (GroupMemberInfo info : groupMembers) {
                stmt.clearBindings();
                stmt.bindString(1, groupId);
                stmt.bindString(2, info.getMemberId());
                stmt.bindString(3, groupId);
                stmt.bindString(4, info.getMemberId());
                stmt.bindString(5, info.getNickName());
                stmt.bindLong(6, info.getCreateDt());
                stmt.bindLong(7, info.getUpdateDt());
                stmt.bindLong(8, info.getMemberMuteStatus().getValue());
                stmt.executeInsert();
            }
            stmt.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Single-member version of the ordered write; the staff id comes from getMid, not getMemberId.
     */
    private void saveGroupMemberToDb(String groupId, GroupSingleMemberInfo groupMember) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO t_group_member(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) VALUES(?, ?, ?, ?, ?, ?, ?)");
        db.beginTransaction();
        stmt.clearBindings();
        stmt.bindString(1, groupId);
        stmt.bindString(2, groupMember.getMid());
        stmt.bindLong(3, groupMember.getOrder());
        stmt.bindString(4, groupMember.getNickName());
        stmt.bindLong(5, groupMember.getCreateDt());
        stmt.bindLong(6, groupMember.getUpdateDt());
        stmt.bindLong(7, groupMember.getMemberMuteStatus().getValue());
        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Returns the group's members joined with staff and department data, in portrait order. It
     * returns null rather than an empty list when no rows exist, which getGroupMemberList checks
     * for. As a side effect it pushes display names into the IM kit's group-user cache.
     */
    private List<GroupMemberInfo> getGroupMembersFromDb(String groupId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT staff_id,\n" +
                "       gorder,\n" +
                "       galias,\n" +
                "       mute_status,\n" +
                "       t_staff.portrait_url AS portrait_url,\n" +
                "       t_staff.name AS name,\n" +
                "       t_staff.alias AS salias,\n" +
                "       t_depart.depart_path,\n" +
                "       t_depart.name as dname,\n" +
                "       t_staff.executive_level as executive_level\n" +
                "FROM t_group_member\n" +
                "LEFT JOIN t_staff ON t_staff.uid = t_group_member.staff_id\n" +
                "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n" +
                "WHERE t_group_member.group_id = ?\n" +
                "ORDER BY t_group_member.gorder ASC, t_group_member.create_dt ASC, t_group_member.staff_id ASC";

        Cursor cursor = db.rawQuery(sql, new String[]{groupId});

        List<GroupMemberInfo> groupMembers = null;
        if (cursor.moveToFirst()) {
            groupMembers = new ArrayList<>();
            do {
                GroupMemberInfo info = new GroupMemberInfo();
                info.setId(cursor.getString(cursor.getColumnIndex("staff_id")));
                info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                // The comparison is with the alias on the freshly created info, which has not been
                // set yet, so in practice any non-empty staff alias is pushed.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias"))) && !cursor.getString(cursor.getColumnIndex("salias")).equals(info.getAlias())) {
                    GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, cursor.getString(cursor.getColumnIndex("staff_id")), cursor.getString(cursor.getColumnIndex("salias")));
                    IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                }
                info.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                info.setNickName(cursor.getString(cursor.getColumnIndex("galias")));
                // The group nickname is pushed only when the member has no staff alias, so a staff
                // alias takes precedence over a group nickname in the cache.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("galias"))) && TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias")))) {
                    GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, cursor.getString(cursor.getColumnIndex("staff_id")), cursor.getString(cursor.getColumnIndex("galias")));
                    IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                }
                info.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
                info.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));
                info.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
                info.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
                info.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1 ? true : false);

                groupMembers.add(info);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return groupMembers;

    }

    /**
     * Never returns null: without a matching row the fields of the new GroupMemberInfo stay unset.
     * If duplicate rows exist, the newest create_dt wins and _id breaks ties.
     */
    public GroupMemberInfo getGroupMemberFromDb(String groupId, String memberId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT staff_id,\n" +
                "       gorder,\n" +
                "       galias,\n" +
                "       mute_status,\n" +
                "       t_staff.portrait_url AS portrait_url,\n" +
                "       t_staff.name AS name,\n" +
                "       t_staff.alias AS salias,\n" +
                "       t_depart.depart_path,\n" +
                "       t_depart.name as dname\n" +
                "FROM t_group_member\n" +
                "LEFT JOIN t_staff ON t_staff.uid = t_group_member.staff_id\n" +
                "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n" +
                "WHERE t_group_member.group_id = ? AND t_group_member.staff_id = ?\n" +
                "ORDER BY t_group_member.create_dt DESC, t_group_member._id ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{groupId, memberId});
        GroupMemberInfo info = new GroupMemberInfo();
        if (cursor.moveToFirst()) {
            info.setId(cursor.getString(cursor.getColumnIndex("staff_id")));
            info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
            info.setNickName(cursor.getString(cursor.getColumnIndex("galias")));
            info.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
            info.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));
            info.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            info.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
        }
        cursor.close();
        return info;
    }

    /**
     * Answers from the stored favourite list on the work handler, not from the server. The id
     * match is a linear scan, and the result goes straight to onSuccessOnUiThread.
     */
    public void isFavGroup(final String groupId, final SimpleResultCallback<Boolean> callback) {
        getFavGroupList(new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailOnUiThread(errorCode);
                }
            }

            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> favGroupList) {
                boolean ret = false;
                if (favGroupList != null) {
                    for (FavGroupInfo info : favGroupList) {
                        if (info.getId().equals(groupId)) {
                            ret = true;
                            break;
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccessOnUiThread(ret);
                }
            }
        });
    }

    /**
     * Reads the stored favourite list on the work handler; an empty table gives an empty list, not
     * null.
     */
    public void getFavGroupList(final SimpleResultCallback<List<FavGroupInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<FavGroupInfo> list = getFavGroupListFromDb();

                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Fetches the favourite list since the given version. Non-null data replaces the whole
     * t_fav_group table and stores the new version; the callback gets the data or null.
     */
    private void getFavGroupsFromServer(long version, final Callback<List<FavGroupInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("version", version + "");
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().get(FAV_GROUP_LIST, params, new HttpClientHelper.Callback<InternalFavGroupListInfo>() {
            @Override
            public void onSuccess(InternalFavGroupListInfo result) {
                if (result != null) {
                    if (result.getData() != null) {
                        saveFavGroupToDb(result.getData());
                        VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FAV_GROUP, result.getVersion());
                    }
                    if (callback != null) {
                        callback.onSuccess(result.getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * LEFT JOIN keeps favourites whose group row is missing, with null name, portrait and type.
     * getFavGroupList and isFavGroup read through this method.
     */
    private List<FavGroupInfo> getFavGroupListFromDb() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT t_fav_group.group_id,\n" +
                "       t_group.portrait_url,\n" +
                "       t_group.name,\n" +
                "       t_group.member_count,\n" +
                "       t_group.type,\n" +
                "       t_group.version\n" +
                "FROM t_fav_group\n" +
                "LEFT JOIN t_group ON t_group.uid = t_fav_group.group_id\n" +
                "GROUP BY t_group.uid\n" +
                "ORDER BY type DESC,create_dt DESC";

        Cursor cursor = db.rawQuery(sql, new String[]{});

        List<FavGroupInfo> group_list = new ArrayList<>();
        while (cursor.moveToNext()) {
            FavGroupInfo i = new FavGroupInfo();
            i.setId(cursor.getString(cursor.getColumnIndex("group_id")));
            i.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            i.setName(cursor.getString(cursor.getColumnIndex("name")));
            i.setCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            i.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            i.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            group_list.add(i);
        }
        cursor.close();

        return group_list;

    }

    /**
     * Replaces the favourite table with the given list inside one transaction, so an empty list
     * clears it.
     */
    private void saveFavGroupToDb(List<FavGroupInfo> favGroupInfos) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement clearStmt = db.compileStatement("DELETE FROM t_fav_group");
        clearStmt.executeUpdateDelete();
        clearStmt.close();

        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO t_fav_group(group_id, create_dt, update_dt) VALUES(?,?,?)");
        for (FavGroupInfo favGroupInfo : favGroupInfos) {
            stmt.clearBindings();
            stmt.bindString(1, favGroupInfo.getId());
            stmt.bindLong(2, favGroupInfo.getCreateDt());
            stmt.bindLong(3, favGroupInfo.getUpdateDt());
            stmt.executeInsert();
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds favourite ids without dates; create_dt and update_dt keep the column defaults until the
     * next full list fetch replaces the table.
     */
    private void addFavGroupToDb(List<String> groupIds) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO t_fav_group(group_id) VALUES(?)");
        db.beginTransaction();
        for (String groupId : groupIds) {
            stmt.clearBindings();
            stmt.bindString(1, groupId);
            stmt.executeInsert();
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void removeFavGroupFromDb(String groupId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("DELETE FROM t_fav_group where group_id = ?");
        stmt.bindString(1, groupId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Marks groups as favourites on the server, then stores them and notifies. The observer is
     * told about the first id only and is called without a null check.
     */
    public void addFavGroup(final List<String> groupIds, final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", groupIds);
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(FAV_GROUP_ADD, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                addFavGroupToDb(groupIds);
                if (callback != null) {
                    callback.onSuccess(true);
                }
                taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkGroup(groupIds.get(0), true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Unmarks one group; the callback fires before the local row is removed and the observer is
     * notified.
     */
    public void deleteFavGroup(final String favGroupId, final BooleanResultCallback callback) {
        List<String> groupIds = new ArrayList<>();
        groupIds.add(favGroupId);
        Map<String, Object> params = new HashMap<>();
        params.put("ids", groupIds);
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(FAV_GROUP_DELETE, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                removeFavGroupFromDb(favGroupId);
                taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkGroup(favGroupId, false);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Stores the notice as a Gson JSON string in t_group.notice. Gson.toJson(null) yields "null",
     * which is how clearGroupNoticeToDB marks a cleared notice.
     */
    private void updateGroupNoticeToDb(String groupId, GroupNoticeInfoResult.GroupNoticeInfo info) {
        Gson gson = new Gson();
        String json = gson.toJson(info);
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("UPDATE t_group SET notice = ?  where uid = ? ");
        stmt.bindString(1, json);
        stmt.bindString(2, groupId);
        stmt.executeUpdateDelete();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads the notice JSON back. No row leaves json null, and Gson.fromJson of a null string or
     * of "null" returns null, so both a missing group and a cleared notice give null.
     */
    public GroupNoticeInfoResult.GroupNoticeInfo getGroupNoticeFromDb(String groupId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT notice FROM t_group where uid = ? ", new String[]{groupId});
        String json = null;
        while (cursor.moveToNext()) {
            json = cursor.getString(cursor.getColumnIndex("notice"));
        }
        cursor.close();

        Gson gson = new Gson();
        return gson.fromJson(json, GroupNoticeInfoResult.GroupNoticeInfo.class);
    }

    /**
     * The callback gets the notice before it is written to t_group.
     */
    public void getGroupNotice(final String gid, final SimpleResultCallback<GroupNoticeInfoResult.GroupNoticeInfo> callback) {
        String url = String.format(GROUP_GET_NOTICE, gid);
        Map<String, String> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().get(url, params, new HttpClientHelper.Callback<GroupNoticeInfoResult>() {
            @Override
            public void onSuccess(GroupNoticeInfoResult result) {
                GroupNoticeInfoResult.GroupNoticeInfo noticeInfo = result.getNotice();
                if (callback != null) {
                    callback.onSuccess(noticeInfo);
                }
                updateGroupNoticeToDb(gid, noticeInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Publishes on the server without a local write; the router's ACTION_PUBLISH branch is the
     * path that refetches and stores notices.
     */
    public void publishGroupNotice(final String groupId, final String title, final String content, final BooleanResultCallback callback) {
        String url = String.format(GROUP_NOTICE_PUBLISH, groupId);
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Clears the notice on the server, then stores a cleared notice locally before the callback.
     */
    public void clearGroupNotice(final String gid, final BooleanResultCallback callback) {
        String url = String.format(GROUP_CLEAR_NOTICE, gid);
        Map<String, String> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                clearGroupNoticeToDB(gid);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Clearing reuses the update with null, which stores "null" as described at
     * updateGroupNoticeToDb.
     */
    private void clearGroupNoticeToDB(String gid) {
        updateGroupNoticeToDb(gid, null);
    }

    /**
     * Delegates entirely to ACServiceTask with the same callback.
     */
    public void transferGroupManager(final String gid, final String uid, final BooleanResultCallback callback) {
        ACServiceTask.getInstance().transferGroupManager(gid, uid, callback);
    }

    /**
     * Searches all stored groups, favourites or not.
     */
    public void searchGroupFromDb(String keyword, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroupFromDb(keyword, false, callback);
    }

    public void searchGroupFromDb(final String keyword, final boolean onlySearchFavGroup, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroupFromDb(keyword, null, onlySearchFavGroup, callback);
    }

    /**
     * Runs the search on the work handler; with a null callback no search runs.
     */
    public void searchGroupFromDb(final String keyword, final List<String> groupIds, final boolean onlySearchFavGroup, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(searchGroupFromDb(keyword, groupIds, onlySearchFavGroup));
                }
            }
        });
    }

    /**
     * Groups matching by name come first, then groups found through a member's name. contains
     * relies on SearchGroupInfo.equals to drop groups already listed.
     */
    private List<SearchGroupInfo> searchGroupFromDb(String keyword, List<String> groupIds, boolean onlySearchFavGroup) {
        List<SearchGroupInfo> groupList = new ArrayList<>();
        List<SearchGroupInfo> groupListByName = searchGroupByGroupNameFromDb(keyword, groupIds, onlySearchFavGroup);
        groupList.addAll(groupListByName);
        List<SearchGroupInfo> groupListByMemberName = searchGroupByGroupMemberNameFromDb(keyword, groupIds, onlySearchFavGroup);
        for (SearchGroupInfo info : groupListByMemberName) {
            if (!groupList.contains(info)) {
                groupList.add(info);
            }
        }

        return groupList;
    }

    /**
     * Searches groups through their members' names, aliases and pinyin forms. The keyword is
     * escaped with DbHelper.sqliteEscape and then substituted textually for each '?' in the SQL,
     * instead of being bound as a parameter. Columns are read by position because the result has
     * two name and two uid columns, which getColumnIndex could not tell apart.
     */
    private List<SearchGroupInfo> searchGroupByGroupMemberNameFromDb(String keyword, List<String> groupIds, boolean onlySearchFavGroup) {
        List<SearchGroupInfo> groupList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return groupList;
        }
        String searchableKeyword = DbHelper.sqliteEscape(keyword);
        if (TextUtils.isEmpty(searchableKeyword)) {
            return groupList;
        }

        String sql = "SELECT t_group.uid,\n" +
                "       t_group.portrait_url, \n" +
                "       t_group.name,\n" +
                "       t_group.type,\n" +
                "       t_group.member_count,\n" +
                "       t_staff.name,\n" +
                "       t_staff.alias,\n" +
                "       t_staff.uid, \n" +
                "       REPLACE(t_group.pinyin_full,'|','') as full, \n" +
                "       t_staff.mobile, \n" +
                "       t_staff.email \n" +
                "FROM t_group\n" +
                "LEFT JOIN t_group_member ON t_group.uid = t_group_member.group_id\n" +
                "LEFT JOIN t_staff ON t_group_member.staff_id = t_staff.uid\n" +
                "WHERE (\n" +
                "  t_group_member.staff_id IN \n" +
                "    (SELECT t_staff.uid\n" +
                "     FROM t_staff\n" +
                "     WHERE t_staff.name LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/'\n" +
                "       OR t_staff.alias LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/'       )\n" +
                "   )\n";

        // Same query narrowed to ids present in t_fav_group.
        if (onlySearchFavGroup){//仅搜索收藏组织
            sql = "SELECT t_group.uid,\n" +
                    "       t_group.portrait_url, \n" +
                    "       t_group.name,\n" +
                    "       t_group.type,\n" +
                    "       t_group.member_count,\n" +
                    "       t_staff.name,\n" +
                    "       t_staff.alias,\n" +
                    "       t_staff.uid, \n" +
                    "       REPLACE(t_group.pinyin_full,'|','') as full, \n" +
                    "       t_staff.mobile, \n" +
                    "       t_staff.email \n" +
                    "FROM t_group\n" +
                    "LEFT JOIN t_group_member ON t_group.uid = t_group_member.group_id\n" +
                    "LEFT JOIN t_staff ON t_group_member.staff_id = t_staff.uid\n" +
                    "WHERE (\n" +
                    "  t_group_member.staff_id IN \n" +
                    "    (SELECT t_staff.uid\n" +
                    "     FROM t_staff\n" +
                    "     WHERE t_staff.name LIKE '%?%' ESCAPE '/'\n" +
                    "       OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                    "       OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/'\n" +
                    "       OR t_staff.alias LIKE '%?%' ESCAPE '/'\n" +
                    "       OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                    "       OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/'       )\n" +
                    "   )\n"+
                    " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }

        // Optional id filter built by hand with quotes doubled; it is appended before the keyword
        // substitution.
        if (groupIds != null && groupIds.size() > 0) {
            String idFilter = " AND t_group.uid IN ( ";
            for (int i = 0; i < groupIds.size(); i ++) {
                String gid = String.valueOf(groupIds.get(i)).replace("'", "''");
                if (i != groupIds.size() - 1) {
                    idFilter = idFilter + "'" + gid + "'" + ",";
                } else {
                    idFilter = idFilter + "'" + gid + "'";
                }
            }
            idFilter += " ) ";
            sql = sql + idFilter;
        }
        sql = sql + " GROUP BY t_group.uid ORDER BY full asc, t_group.uid asc";
        sql = sql.replace("?", searchableKeyword);
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        SearchGroupInfo i = null;
        Set<String> groupIdSet = new HashSet<>();
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(0);
            SearchStaffInfo staffInfo = new SearchStaffInfo();
            String name = cursor.getString(5);
            staffInfo.setName(name);
            // A match end is stored as the range end plus one. If rangeOfKeyword returns start 1
            // and end 2, the fields become 1 and 3.
            SearchUtils.Range nameRange = SearchUtils.rangeOfKeyword(name, keyword);
            if (nameRange != null) {
                staffInfo.setNameMatchStart(nameRange.getStart());
                staffInfo.setNameMatchEnd(nameRange.getEnd() + 1);
            }
            String alias = cursor.getString(6);
            staffInfo.setAlias(alias);
            SearchUtils.Range aliasRange = SearchUtils.rangeOfKeyword(alias, keyword);
            if (aliasRange != null) {
                staffInfo.setAliasMatchStart(aliasRange.getStart());
                staffInfo.setAliasMatchEnd(aliasRange.getEnd() + 1);
            }

            if (staffInfo.getNameMatchStart() == -1) {
                staffInfo.setNameMatchStart(-2);
            }
            if (staffInfo.getAliasMatchStart() == -1) {
                staffInfo.setAliasMatchStart(-2);
            }
            // The first row of a group creates its SearchGroupInfo; a later row for the same id
            // appends its member to the entry held in i, the most recently created one.
            if (groupIdSet.contains(groupId)) {
                i.getMatchMemberList().add(staffInfo);
            } else {
                i = new SearchGroupInfo();
                i.setId(cursor.getString(0));
                i.setGroupPortraitUrl(cursor.getString(1));
                i.setGroupName(cursor.getString(2));
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(cursor.getString(2), keyword);
                if (range != null) {
                    i.setGroupNameMatchStart(range.getStart());
                    i.setGroupNameMatchEnd(range.getEnd() + 1);
                }
                i.setType(cursor.getInt(3));
                i.setMemberCnt(cursor.getInt(4));
                groupIdSet.add(groupId);
                groupList.add(i);

                List<SearchStaffInfo> matchMemberList = new ArrayList<>();
                matchMemberList.add(staffInfo);
                i.setMatchMemberList(matchMemberList);
            }
        }
        cursor.close();
        return groupList;
    }

    /**
     * Searches group name, name initials and full pinyin with the same escaping and textual
     * substitution. Each result gets an empty member list, which searchGroupFromDb relies on when
     * merging.
     */
    private List<SearchGroupInfo> searchGroupByGroupNameFromDb(String keyword, List<String> groupIds, boolean onlySearchFavGroup) {
        List<SearchGroupInfo> groupList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return groupList;
        }
        String searchableKeyword = DbHelper.sqliteEscape(keyword);
        if (TextUtils.isEmpty(searchableKeyword)) {
            return groupList;
        }
        String sql = "SELECT t_group.uid,\n" +
                "       t_group.portrait_url, \n" +
                "       t_group.name,\n" +
                "       t_group.type,\n" +
                "       t_group.member_count, \n" +
                "       REPLACE(t_group.pinyin_full,'|','') as full \n" +
                "FROM t_group\n" +
                "WHERE ( t_group.name LIKE '%?%' ESCAPE '/'\n" +
                "  OR t_group.pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                "  OR t_group.pinyin_full LIKE '%$?%' ESCAPE '/'\n" +
                "   )\n";
        // Same query narrowed to favourite groups.
        if (onlySearchFavGroup){//只搜索已收藏组织
            sql = "SELECT t_group.uid,\n" +
                    "       t_group.portrait_url, \n" +
                    "       t_group.name,\n" +
                    "       t_group.type,\n" +
                    "       t_group.member_count, \n" +
                    "       REPLACE(t_group.pinyin_full,'|','') as full \n" +
                    "FROM t_group\n" +
                    "WHERE ( t_group.name LIKE '%?%' ESCAPE '/'\n" +
                    "  OR t_group.pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                    "  OR t_group.pinyin_full LIKE '%$?%' ESCAPE '/'\n" +
                    "   )\n"+
                    " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }

        if (groupIds != null && groupIds.size() > 0) {
            String idFilter = " AND t_group.uid IN ( ";
            for (int i = 0; i < groupIds.size(); i ++) {
                String gid = String.valueOf(groupIds.get(i)).replace("'", "''");
                if (i != groupIds.size() - 1) {
                    idFilter = idFilter + "'" + gid + "'" + ",";
                } else {
                    idFilter = idFilter + "'" + gid + "'";
                }
            }
            idFilter += " ) ";
            sql = sql + idFilter;
        }
        sql = sql + " GROUP BY t_group.uid ORDER BY full asc, t_group.uid asc";
        sql = sql.replace("?", searchableKeyword);
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SearchGroupInfo i = new SearchGroupInfo();
            i.setId(cursor.getString(0));
            i.setGroupPortraitUrl(cursor.getString(1));
            i.setGroupName(cursor.getString(2));
            SearchUtils.Range range = SearchUtils.rangeOfKeyword(cursor.getString(2), keyword);
            if (range != null) {
                i.setGroupNameMatchStart(range.getStart());
                i.setGroupNameMatchEnd(range.getEnd() + 1);
            }
            i.setType(cursor.getInt(3));
            i.setMemberCnt(cursor.getInt(4));
            groupList.add(i);

            i.setMatchMemberList(new ArrayList<SearchStaffInfo>());
        }
        cursor.close();
        return groupList;
    }

    /**
     * An empty memberId reports false on the caller's thread; otherwise the lookup runs on the
     * work handler. The result is true when at least one membership row matches.
     */
    public void isMemberInGroup(final String groupId, final String memberId, final BooleanResultCallback callback) {
        if (TextUtils.isEmpty(memberId)) {// memberId 为空时一直返回false
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from t_group_member where group_id = ? and staff_id = ?", new String[]{groupId, memberId});
                boolean ret = cursor.moveToFirst();
                cursor.close();
                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }
        });
    }

    /**
     * Counts how many of the given ids have a membership row in the group. An empty list reports 0
     * on the caller's thread, and the list must not be null. With [a, b, x], where x is not a
     * member, the result is 2.
     */
    public void membersCountInGroup(final String groupId, final List<String> members, final SimpleResultCallback<Integer> callback) {
        if (members.size() == 0) {
            if (callback != null) {
                callback.onSuccess(members.size());
            }
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                String membersStr = "(";
                int i = 0;
                do {
                    membersStr += "'" + String.valueOf(members.get(i)).replace("'", "''") + "'";
                    i++;
                    if (i < members.size()) {
                        membersStr += ",";
                    }
                } while (i < members.size());
                membersStr += ")";
                String sql = "select * from t_group_member where group_id = ? and staff_id in " + membersStr;
                SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
                Cursor cursor = db.rawQuery(sql, new String[]{groupId});
                int count = 0;
                if (cursor != null) {
                    count = cursor.getCount();
                }
                cursor.close();
                if (callback != null) {
                    callback.onSuccess(count);
                }
            }
        });
    }

    /**
     * Builds a composite portrait from up to nine members, stores its file URI as the group
     * portrait and pushes it to the IM cache and observer. Members with an empty id are skipped
     * and do not count toward the nine. Nameless members who are not deleted are fetched after the
     * portrait is built; if any of them comes back with a name, the portrait is rebuilt.
     */
    public void generateAndRefreshGroupPortrait(final GroupInfo groupInfo, final SimpleResultCallback<Uri> callback) {
        RceLog.i(TAG, "generateAndRefreshGroupPortrait :" + groupInfo.getId());
        if (groupInfo.getMembers() != null && groupInfo.getMembers().size() != 0) {
            final List<String> memberIdsNeededUpdate = new ArrayList<>();
            final List<UserInfo> userInfoList = new ArrayList<>();
            int index = 0;
            // The first nine members in list order are collected, matching
            // containsIn9GroupMemberIds, and drawn in reverse. With ten members ordered 1..10, the
            // portrait uses members 9 down to 1.
            for (GroupMemberInfo member : groupInfo.getMembers()) {
                if (TextUtils.isEmpty(member.getMemberId())) {
                    RceLog.i(TAG, "generateAndRefreshGroupPortrait occured exception: memberId is null, groupId is " + groupInfo.getId());
                    continue;
                }
                if (TextUtils.isEmpty(member.getName()) && !UserTask.getInstance().isDeletedStaffInfo(member.getMemberId())) { // 名字为空且未被删除的员工需要重新拉取
                    RceLog.i(TAG, "generateAndRefreshGroupPortrait needToFetchUserData: memberInfo Name is null, groupId is " + groupInfo.getId() + " memberId is " + member.getMemberId());
                    memberIdsNeededUpdate.add(member.getMemberId());
                }
                // 重组成员的头像
                userInfoList.add(new UserInfo(member.getMemberId(), member.getName(), TextUtils.isEmpty(member.getPortraitUrl()) ? null : Uri.parse(member.getPortraitUrl())));
                if (++index >= GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER) {
                    break;
                }
            }
            Collections.reverse(userInfoList);

            // The size is converted from dp to pixels. PortraitUtils hands back both a bitmap and
            // the file it wrote; only the file's URI is used.
            PortraitUtils.getInstance().assembleAvatar(groupInfo.getId(), PortraitUtils.dip2px(context, GROUP_PORTRAIT_SIZE), new PortraitUtils.CreatePortraitCallback() {
                @Override
                public void onCreated(Bitmap bitmap, File file) {
                    Uri uri = Uri.fromFile(file);
                    // The file URI is written to t_group first, so the next isGroupPortraitExist
                    // check finds the file and no further generation starts.
                    updateLocalGroupPortrait(groupInfo.getId(), uri.toString());
                    if (callback != null) {
                        callback.onSuccess(uri);
                    }
                    Group group = new Group(groupInfo.getId(), groupInfo.getName(), uri);
                    IMTask.IMKitApi.refreshGroupInfoCache(group);
                    RceLog.d(TAG, "assembleAvatar : " + file);
                    if (taskDispatcher.getAcRceObserver() != null) {
                        taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                    }

                    if (!memberIdsNeededUpdate.isEmpty()) {
                        UserTask.getInstance().getBatchStaffInfoListFromServerAndRefreshUserCache(
                                memberIdsNeededUpdate, new Callback<List<StaffInfo>>() {
                                    @Override
                                    public void onSuccess(List<StaffInfo> staffInfos) {
                                        boolean needToUpdateName = false;
                                        if (staffInfos != null) {
                                            for (StaffInfo staffInfo : staffInfos) {
                                                if (!TextUtils.isEmpty(staffInfo.getName())) {
                                                    needToUpdateName = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // A rebuild happens only when at least one refetched staff
                                        // entry now has a name; if every name is still empty the
                                        // first portrait stays.
                                        if (needToUpdateName) {
                                            // The group is reread, normally from the database, so
                                            // the new names come through the staff join;
                                            // replaceGroupPortrait guards against a second
                                            // generation for the group already in progress.
                                            getGroupInfo(groupInfo.getId(), new Callback<GroupInfo>() {
                                                @Override
                                                public void onSuccess(GroupInfo groupInfo) {
                                                    replaceGroupPortrait(groupInfo);
                                                }

                                                @Override
                                                public void onFail(RceErrorCode errorCode) {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFail(RceErrorCode errorCode) {
                                    }
                                });
                    }
                }

                @Override
                public void onError() {
                    RceLog.e(TAG, "assembleAvatar error");
                    if (callback != null) {
                        // Assembly failures are reported as NETWORK_ERROR.
                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                }
            }, userInfoList);
        } else {
            // No members means nothing to draw; the callback gets GROUP_MEMBER_NOT_FOUND and
            // nothing is stored.
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
            }
            RceLog.e(TAG, "group member empty : " + groupInfo.getId());
        }
    }

    /**
     * Looks the group up and builds a composite only when the stored portrait is unusable. When
     * the portrait is usable the callback is invoked without a null check, so callers must pass
     * one.
     */
    public void generateAndRefreshGroupPortrait(final String groupId, final SimpleResultCallback<Uri> callback) {
        getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {

            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                if (!isGroupPortraitExist(groupInfo.getPortraitUrl())) {
                    generateAndRefreshGroupPortrait(groupInfo, callback);
                } else {
                    callback.onSuccessOnUiThread(Uri.parse(groupInfo.getPortraitUrl()));
                    Group group = new Group(groupInfo.getId(), groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                    IMTask.IMKitApi.refreshGroupInfoCache(group);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
                if (!TextUtils.isEmpty(groupId) && errorCode.equals(RceErrorCode.NOT_SUPPORT) && taskDispatcher.getAcRceObserver() != null) {
                    Group group = new Group(groupId, "", Uri.parse(""));
                    taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(group, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE);
                }
            }
        });
    }

    /**
     * Appends to the list built in onInit; the same observer added twice is notified twice.
     */
    public void addGroupActionObserver(GroupActionObserver observer) {
        this.observerList.add(observer);
    }

    public void removeGroupActionObserver(GroupActionObserver observer) {
        this.observerList.remove(observer);
    }

    /**
     * Implemented by code that must react when a group it shows is dismissed; onDismissed runs
     * inside the message router, before local rows are deleted.
     */
    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage notifyMessage);
    }

    private void hangUpWhenQuitGroup() {
    }

    /**
     * Returns the member whose id equals the sender, or null for an empty sender or no match;
     * groupMembers must not be null.
     */
    private GroupMemberInfo getGroupAdministrator(String senderUserId, List<GroupMemberInfo> groupMembers) {
        if (TextUtils.isEmpty(senderUserId)) {
            return null;
        }
        for (GroupMemberInfo member : groupMembers) {
            if (senderUserId.equals(member.getMemberId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * The URL carries the IM kit's current user id, while the body carries CacheTask's user id.
     * The local alias is written after the callback has been told of success.
     */
    public void updateGroupAliasToServer(final String alias, final String gid, final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_ALIAS, gid, IMTask.IMKitApi.getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("alias", alias);
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupAlias(alias, gid, IMTask.IMKitApi.getCurrentUserId());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Same endpoint without an alias field, which clears the alias; locally it is set to "" rather
     * than deleted.
     */
    public void clearGroupAlias(final String groupId, final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_ALIAS, groupId, IMTask.IMKitApi.getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupAlias("", groupId, IMTask.IMKitApi.getCurrentUserId());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Sets the group-wide mute and writes is_mute locally before reporting success.
     */
    public void setAllMembersMuteStatus(final String gid, final GroupMuteStatus status, final BooleanResultCallback callback) {
        String url = String.format(GROUP_SET_ALL_MUTE_STATUS, gid, RongIM.getInstance().getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("mute_status", status.getValue());
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                updateGroupMuteStatus(gid, status);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Sends {"data": [{"member_id", "mute_status"}], "userId"} as a raw JSON string. A null or
     * empty list sends "{}". After the server accepts it, the group is refetched so the stored
     * mute_status values are updated before the callback hears success.
     */
    public void setMembersMuteStatus(final String gid, ArrayList<GroupMemberMuteInfo> memberList, final BooleanResultCallback callback) {
        String url = String.format(GROUP_SET_MEMBER_MUTE_STATUS, gid);
        String account = CacheTask.getInstance().getUserId();
        JSONArray list = new JSONArray();
        JSONObject object = new JSONObject();
        if (memberList != null && memberList.size() > 0) {
            try {
                for (int i = 0; i < memberList.size(); i++) {
                    JSONObject member = new JSONObject();
                    member.put("member_id", memberList.get(i).getMemberId());
                    member.put("mute_status", memberList.get(i).getMemberMuteStatus().getValue());
                    list.put(member);
                }
                object.put("data", list);
                object.put("userId", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        taskDispatcher.getHttpClientHelper().post(url, object.toString(), new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                getGroupInfoFromServer(gid, null, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        super.onFailOnUiThread(errorCode);
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Sends the approval switch with a PUT and writes is_verify locally only after success.
     */
    public void updateGroupPermission(final String groupId, final GroupJoinVerify status, final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_PERMISSION, groupId);
        Map<String, Object> params = new HashMap<>();
        params.put("need_join_permit", status.getValue());
        taskDispatcher.getHttpClientHelper().put(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                updateGroupJoinValidation(groupId, status);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e(TAG, "updateGroupPermission onFail errorCode : " + errorCode);
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Server-side unread count of pending join requests; nothing is stored locally.
     */
    public void getJoinReceiverUnreadCount(final SimpleResultCallback<Integer> callback) {
        taskDispatcher.getHttpClientHelper().get(GROUP_JOIN_RECEIVER_UNREAD_COUNT, new HttpClientHelper.Callback<InternalGroupUnreadCountInfo>() {
            @Override
            public void onSuccess(InternalGroupUnreadCountInfo result) {
                if (callback != null) {
                    callback.onSuccess(result.getUnreadCount());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Pending join requests straight from the server, without local storage.
     */
    public void getGroupJoinApprovalList(final SimpleResultCallback<List<GroupJoinApprovalInfo>> callback) {
        taskDispatcher.getHttpClientHelper().get(GROUP_GET_RECEIVERS, new HttpClientHelper.Callback<List<GroupJoinApprovalInfo>>() {
            @Override
            public void onSuccess(List<GroupJoinApprovalInfo> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Approves or rejects one request; the operation's code (1 for PASS, 5 for REMOVE) is sent as
     * a string.
     */
    public void groupJoinApproveOperation(final String groupId, final String memberId, final GroupApproveOperation operation, final BooleanResultCallback callback) {
        String url = String.format(GROUP_PASS_APPROVAL, groupId, memberId);
        Map<String, Object> params = new HashMap<>();
        params.put("approve_status", operation.getValue() + "");
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Resets the server-side unread count only; any local badge is cleared through the
     * ClearApprovalUnreadCount event posted by the router.
     */
    public void clearApprovalUnreadCount(final BooleanResultCallback callback) {
        taskDispatcher.getHttpClientHelper().post(GROUP_CLEAR_APPROVE_UNREAD_COUNT, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Clears the whole pending request list on the server.
     */
    public void clearAllApprovalList(final BooleanResultCallback callback) {
        taskDispatcher.getHttpClientHelper().post(GROUP_CLEAR_APPROVAL_LIST, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });

    }

    /**
     * Reads every stored group with all of its members, running one member query per group. Like
     * getGroupInfosFromDb it does not set the version on the objects it builds.
     */
    public List<GroupInfo> getAllGroupInfosFromDb() {
        List<GroupInfo> groupList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT * FROM t_group";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            GroupInfo i = new GroupInfo();
            i.setId(cursor.getString(cursor.getColumnIndex("uid")));
            i.setName(cursor.getString(cursor.getColumnIndex("name")));
            i.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            i.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            i.setDepartId(cursor.getString(cursor.getColumnIndex("depart_id")));
            i.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            i.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
            i.setOrganizationId(cursor.getString(cursor.getColumnIndex("company_id")));
            i.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
            i.setMemberCnt(cursor.getInt(cursor.getColumnIndex("member_count")));
            i.setMaxCnt(cursor.getInt(cursor.getColumnIndex("max_count")));
            i.setGroupMuteStatus(GroupMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("is_mute"))));
            i.setJoinVerify(GroupJoinVerify.valueOf(cursor.getInt(cursor.getColumnIndex("is_verify"))));
            i.setGroupStatus(GroupStatus.valueOf(cursor.getInt(cursor.getColumnIndex("group_status"))));
            i.setMembers(getGroupMembersFromDb(i.getId()));
            groupList.add(i);
        }
        cursor.close();
        return groupList;
    }

    /**
     * Reports 0 items for the data sync count.
     */
    @Override
    public int onSyncDataCount(UserType userType) {
        return 0;
    }

    /**
     * Marks the start of the current connection; mute notifications sent before this moment post
     * no events.
     */
    @Override
    public void onConnectSuccess(String userId) {
        this.connectedTime = System.currentTimeMillis();
    }

    /**
     * Reads the database on the calling thread; null when the group is not stored.
     */
    public GroupMuteStatus getGroupMuteStatus(String groupId) {
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        return groupInfo != null ? groupInfo.getGroupMuteStatus() : null;
    }

    /**
     * Null when the group is not stored; otherwise the stored manager id, which may be empty.
     */
    public String getGroupManagerId(String groupId) {
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        return groupInfo != null ? groupInfo.getManagerId() : null;
    }


    /**
     * Null when the group is not stored, so callers must handle null separately from VERIFY_OFF.
     */
    public GroupJoinVerify getGroupJoinVerify(String groupId) {
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        return groupInfo != null ? groupInfo.getJoinVerify() : null;
    }

    /**
     * Display name priority: staff alias, then group nickname, then defaultName. A
     * NullPointerException anywhere in the lookups also yields defaultName.
     */
    public String getDisplayName(String groupId, String memberId, String defaultName) {
        try {
            StaffInfo member = UserTask.getInstance().getStaffInfoFromDB(memberId);
            GroupMemberInfo groupMember = getInstance().getGroupMemberFromDb(groupId, memberId);
            if (member != null && !TextUtils.isEmpty(member.getAlias())) {
                return member.getAlias();
            } else {
                return groupMember == null ? defaultName : TextUtils.isEmpty(groupMember.getNickName()) ? defaultName : groupMember.getNickName();
            }
        } catch (NullPointerException e) {
            return defaultName;
        }
    }

    /**
     * Returns null when a staff alias exists, so the alias is not replaced by a group-level name.
     * Otherwise it returns the group nickname, or failing that the staff name or the member's own
     * name. It also returns null when no member info is given.
     */
    public GroupUserInfo getGroupUserInfo(StaffInfo staffInfo, GroupSingleMemberInfo groupSingleMemberInfo) {
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return null;
        }
        if (groupSingleMemberInfo != null && !TextUtils.isEmpty(groupSingleMemberInfo.getNickName())) {
            return new GroupUserInfo(groupSingleMemberInfo.getGroupId(), groupSingleMemberInfo.getMemberId(), groupSingleMemberInfo.getNickName());
        } else if (groupSingleMemberInfo != null && TextUtils.isEmpty(groupSingleMemberInfo.getNickName())) {
            return new GroupUserInfo(groupSingleMemberInfo.getGroupId(), groupSingleMemberInfo.getMemberId(), staffInfo != null ? staffInfo.getName() : groupSingleMemberInfo.getName());
        }
        return null;
    }

    /**
     * Returns the group nickname only when the staff has no alias and the nickname is non-empty;
     * null otherwise.
     */
    public String getGroupMemberNickName(StaffInfo staffInfo, GroupSingleMemberInfo groupSingleMemberInfo) {
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return null;
        }
        if (groupSingleMemberInfo != null && !TextUtils.isEmpty(groupSingleMemberInfo.getNickName())) {
            return groupSingleMemberInfo.getNickName();
        }
        return null;
    }

    /**
     * An empty group id or keyword fails at once with ARGUMENT_ERROR on the caller's thread; the
     * search itself runs on the work handler.
     */
    public void searchMuteListStaffFromGroup(final String keyword, final String groupId, final GroupMemberMuteStatus muteStatus, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(searchMuteListStaffFromDb(keyword, groupId, muteStatus));
                }
            }
        });
    }

    /**
     * Finds staff matching the keyword in name, alias or their pinyin forms, using the same
     * escaping and textual '?' substitution as the group searches. With a group id, results are
     * limited to that group's members whose mute_status equals the given status. The group id has
     * its quotes doubled and is embedded in the SQL. Columns are read by position because two
     * columns are named name.
     */
    private List<SearchStaffInfo> searchMuteListStaffFromDb(String keyword, String groupId, GroupMemberMuteStatus muteStatus) {
        List<SearchStaffInfo> staffList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return staffList;
        }
        String searchableKeyword = DbHelper.sqliteEscape(keyword);
        if (TextUtils.isEmpty(searchableKeyword)) {
            return staffList;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();

        String sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url "
                + ", t_staff.executive_level "
                + "FROM t_staff "
                + "LEFT JOIN t_depart ON depart_id = t_depart.uid "
                + "WHERE ( t_staff.name LIKE '%?%' ESCAPE '/' OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/' "
                + "OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/' "
                + "OR t_staff.alias LIKE '%?%' ESCAPE '/' OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/' "
                + "OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/') ";

        if (!TextUtils.isEmpty(groupId)) {
            sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url "
                    + ", t_staff.executive_level "
                    + "FROM t_staff "
                    + "LEFT JOIN t_depart ON depart_id = t_depart.uid "
                    + "WHERE ( t_staff.name LIKE '%?%' ESCAPE '/' OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/' "
                    + "OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/' "
                    + "OR t_staff.alias LIKE '%?%' ESCAPE '/' OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/' "
                    + "OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/') "
                    + "AND t_staff.uid IN (SELECT staff_id FROM t_group_member WHERE group_id = '" + groupId.replace("'", "''") + "' AND mute_status = " + muteStatus.getValue() + ")";
        }
        // Without a group id, the friend-based filter and ordering apply only when the cached
        // staff info is present.
        if (TextUtils.isEmpty(groupId)) {
            StaffInfo myInfo = CacheTask.getInstance().getMyStaffInfo();
            if (myInfo != null) {
                if (!UserType.VISITOR.equals(myInfo.getUserType())) {
                    sql += "AND ((t_staff.user_type = 0 OR t_staff.user_type = 2) OR "
                            + "(t_staff.user_type = 1  AND t_staff.uid IN (SELECT uid FROM t_friends))) "
                            + "ORDER BY t_staff.name_pinyin_full";
                } else {
                    sql += "AND t_staff.uid IN (SELECT uid FROM t_friends) "
                            + "ORDER BY t_staff.name_pinyin_full";
                }
            }
        }

        Cursor cursor = db.rawQuery(sql.replace("?", searchableKeyword), null);
        while (cursor.moveToNext()) {
            SearchStaffInfo i = new SearchStaffInfo();
            i.setId(cursor.getString(0));
            String name = cursor.getString(1);
            i.setName(name);
            if (name != null) {
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(name, keyword);
                if (range != null) {
                    i.setNameMatchStart(range.getStart());
                    i.setNameMatchEnd(range.getEnd() + 1);
                }
            }
            String alias = cursor.getString(2);
            if (alias != null) {
                i.setAlias(alias);
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(alias, keyword);
                if (range != null) {
                    i.setAliasMatchStart(range.getStart());
                    i.setAliasMatchEnd(range.getEnd() + 1);
                }
            }
            i.setDepartName(cursor.getString(3));
            i.setPortraitUrl(cursor.getString(4));
            // executive_level 1 marks an executive; any other value, including NULL read as 0,
            // does not.
            i.setExecutive(cursor.getInt(5) == 1 ? true : false);
            staffList.add(i);
        }
        cursor.close();

        return staffList;
    }

    /**
     * Posted on the EventBus for group-wide and single-member mute changes, carrying the notify
     * message and its send time. It is an inner class, so each instance holds a reference to the
     * GroupTask singleton.
     */
    public class GroupMuteEvent {
        private GroupNotifyMessage groupNotifyMessage;
        private long sentTime; // 消息的发送时间
        private String groupId;

        public GroupMuteEvent(String groupId, GroupNotifyMessage msg, long sentTime) {
            this.groupNotifyMessage = msg;
            this.sentTime = sentTime;
            this.groupId = groupId;
        }

        public GroupNotifyMessage getGroupNotifyMessage() {
            return groupNotifyMessage;
        }

        public long getSentTime() {
            return sentTime;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * Decision sent with groupJoinApproveOperation; the codes are 1 and 5.
     */
    public enum GroupApproveOperation {
        PASS(1), REMOVE(5);

        private int value;

        GroupApproveOperation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to PASS.
         */
        public static GroupApproveOperation valueOf(int code) {
            for (GroupApproveOperation op : GroupApproveOperation.values()) {
                if (code == op.getValue()) {
                    return op;
                }
            }

            return PASS;
        }
    }

    /**
     * Mute list kind with WHITE as 0 and BLACK as 1, a different numbering from
     * GroupMemberMuteStatus, where 1 is blacklist and 2 is whitelist.
     */
    public enum MemberMuteStatusType {
        WHITE(0), BLACK(1);

        int value;

        MemberMuteStatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

}
