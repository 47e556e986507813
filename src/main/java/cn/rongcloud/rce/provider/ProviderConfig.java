/*
 * Configures the IM kit for this app at startup and adjusts it later per user type. init registers
 * custom message types, the templates that draw messages and conversation rows, the chat-panel
 * extension modules, a contact card module, the conversation click listeners, a message
 * interceptor and long-press menu actions. Most of this state lives in kit singletons, so it is
 * global and outlives any screen. changeModuleConfigByUserType later removes and re-adds the
 * favorites module and its long-press action in those same singletons, depending on the user type.
 * getReminderMessage maps an RceErrorCode to a localized prompt string.
 */
package cn.rongcloud.rce.provider;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.contactcard.ContactCardExtensionModule;
import cn.rongcloud.contactcard.IContactCardClickListener;
import cn.rongcloud.contactcard.IContactCardInfoProvider;
import cn.rongcloud.contactcard.IContactCardSelectListProvider;
import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.ACLinkMessage;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.TestMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.chat.MessageZoomActivity;
import cn.rongcloud.rce.ui.chat.PublicServiceChatDetailActivity;
import cn.rongcloud.rce.ui.chat.provider.GroupChatItemProvider;
import cn.rongcloud.rce.ui.chat.provider.PrivateChatItemProvider;
import cn.rongcloud.rce.ui.chat.provider.TestMessageItemProvider;
import cn.rongcloud.rce.ui.collectionfilecard.CollectionFileCardExtensionModule;
import cn.rongcloud.rce.ui.contact.ContactListActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPagerActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.NotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.recognizer.RecognizeExtensionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager class of ProviderConfig, Mainly responsible for the configuration of message model, and other configurations
 */
public class ProviderConfig {

    /**
     * Log tag used by every RceLog call in this class.
     */
    private static final String TAG = "ProviderConfig";

    /**
     * Installs all kit customizations in one pass. The context is captured by the contact card
     * callbacks below, for example to read the localized file transfer name, so it needs to stay
     * valid as long as those callbacks can run.
     */
    public static void init(Context context) {
        //Message model customization configuration
        IMTask.IMKitApi.registerMessageType(GroupCommandMessage.class);
        // Registering a type lets the kit decode incoming messages of that class; how each type is
        // drawn is set separately through registerMessageTemplate further down.
        IMTask.IMKitApi.registerMessageType(GroupNotifyMessage.class);
        IMTask.IMKitApi.registerMessageType(GroupMemberChangedNotifyMessage.class);

        IMTask.IMKitApi.registerMessageType(ApprovalMessage.class);
        IMTask.IMKitApi.registerMessageType(GroupNoticeMessage.class);
        IMTask.IMKitApi.registerMessageType(GroupJoinVerifyNotifyMessage.class);

        IMTask.IMKitApi.registerMessageType(TestMessage.class);

        // Multi-client and device monitor messages are registered as types only; init gives them
        // no display template.
        IMTask.IMKitApi.registerMessageType(RCEMultiClientMessage.class);
        IMTask.IMKitApi.registerMessageType(RCEDeviceMonitorMessage.class);

        // ACLinkMessage is registered as a type and is immediately paired with LinkMessageProvider
        // as its template.
        IMTask.IMKitApi.registerMessageType(ACLinkMessage.class);
        IMTask.IMKitApi.registerMessageTemplate(new LinkMessageProvider());

        IMTask.IMKitApi.registerMessageTemplate(new GroupNotifyMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new GroupMemberChangedNotifyMessageProvider());

        //Message styles customization configuration
        IMTask.IMKitApi.registerMessageTemplate(new ApprovalMessageItemProvider());

        IMTask.IMKitApi.registerMessageTemplate(new GroupNoticeMessageItemProvider());
        IMTask.IMKitApi.registerMessageTemplate(new GroupJoinVerifyNotifyMessageProvider());

        IMTask.IMKitApi.registerMessageTemplate(new TestMessageItemProvider());

        // Registers the app's own template for recalled messages.
        IMTask.IMKitApi.registerMessageTemplate(new RceRecallMessageItemProvider());

        IMTask.IMKitApi.registerMessageTemplate(new CustomerPublicServiceRichContentMessageProvider());
        IMTask.IMKitApi.registerMessageTemplate(new CustomerPublicServiceMultiRichContentMessageProvider());
        //Conversation list model customization configuration
        IMTask.IMKitApi.registerConversationTemplate(new PrivateChatItemProvider());
        // The private and group conversation providers set how rows look in the conversation list,
        // separately from the message templates above.
        IMTask.IMKitApi.registerConversationTemplate(new GroupChatItemProvider());

        //Chat function customization configuration
        registerRceExtensionModule();
        // The voice recognition input module is added only when the voice input feature flag is
        // on; otherwise no voice entry appears in the chat panel.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VOICE_INPUT)) {
            RongExtensionManager.getInstance().registerExtensionModule(new RecognizeExtensionModule());
        }
        // The contact card module receives three callbacks: one opens a contact picker, one
        // resolves the user info shown on a card, and one handles taps on a received card.
        RongExtensionManager.getInstance().registerExtensionModule(new ContactCardExtensionModule(new IContactCardSelectListProvider() {
            @Override
            public void onContactPluginClick(int requestCode, Fragment fragment, RongExtension extension, IPluginModule module) {
                // Opens ContactListActivity in selectable mode for the current conversation.
                // startActivityForPluginResult routes the picked contact back to the module with
                // the given requestCode.
                Intent intent = new Intent(fragment.getActivity(), ContactListActivity.class);
                intent.putExtra(Const.TARGET_ID, extension.getTargetId());
                intent.putExtra(Const.CONVERSATION_TYPE, extension.getConversationType());
                intent.putExtra(Const.CONTACT_SELECTABLE, true);

                extension.startActivityForPluginResult(intent, requestCode, module);
            }
        }, new IContactCardInfoProvider() {
            @Override
            public void getContactAppointedInfoProvider(String userId, String name, String portraitUrl, final IContactCardInfoCallback contactInfoCallback) {
                // Visitors build the card only from the values passed in, with no server lookup.
                // An empty portraitUrl is replaced by a default avatar generated from the name and
                // userId.
                if (UserType.VISITOR.equals(CacheTask.getInstance().getMyStaffInfo().getUserType())) {
                    if (TextUtils.isEmpty(portraitUrl)) {
                        portraitUrl = DefaultPortraitGenerate.generateDefaultAvatar(name, userId);
                    }
                    UserInfo userInfo = new UserInfo(userId, name, Uri.parse(portraitUrl));
                    List<UserInfo> userInfoList = new ArrayList<>();
                    userInfoList.add(userInfo);

                    contactInfoCallback.getContactCardInfoCallback(userInfoList);
                } else {
                    // Staff get fresh StaffInfo from the server. The alias wins over the real name
                    // when it is non-empty, and the file transfer robot is shown under its
                    // localized title. On this path the portraitUrl argument is ignored and the
                    // avatar is regenerated from staffInfo.
                    UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            if (null != staffInfo) {
                                String showName = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                                if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                                    showName = context.getString(R.string.rce_file_transfer);
                                }
                                String portraitUrl = DefaultPortraitGenerate.generateDefaultAvatar(staffInfo);
                                UserInfo userInfo = new UserInfo(staffInfo.getUserId(), showName, Uri.parse(portraitUrl));
                                List<UserInfo> userInfoList = new ArrayList<>();
                                userInfoList.add(userInfo);

                                contactInfoCallback.getContactCardInfoCallback(userInfoList);
                            } else {
                                // When no staff record comes back, the callback receives null
                                // instead of a list, so the card module has to handle a null
                                // result.
                                contactInfoCallback.getContactCardInfoCallback(null);
                            }
                        }
                    });
                }
            }

            @Override
            public void getContactAllInfoProvider(IContactCardInfoCallback contactInfoCallback) {

            }
        }, new IContactCardClickListener() {
            @Override
            public void onContactCardClick(View view, ContactMessage content) {
                // Cards with an empty id are ignored, so a tap does nothing.
                if (TextUtils.isEmpty(content.getId())) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra(Const.PORTRAIT, content.getImgUrl());

                intent.putExtra(Const.USER_ID, content.getId());

                // Both branches open UserDetailActivity. Only the non-robot branch adds the name
                // and FROM_FRIEND=false, so the file transfer robot's detail page gets just the
                // portrait and id.
                if (content.getId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    intent.setClass(view.getContext(), UserDetailActivity.class);
                } else {
                    intent.setClass(view.getContext(), UserDetailActivity.class);
                    intent.putExtra(Const.USER_NAME, content.getName())
                            .putExtra(Const.FROM_FRIEND, false);
                }
                view.getContext().startActivity(intent);
            }
        }));

        // Two-slot buffer of click timestamps captured by onMessageClick. It is shared by every
        // message click in every conversation, which is what makes double-click detection
        // possible.
        final long[] mHits = new long[2];

        //Conversation Event Listener Configuration
        IMTask.IMKitApi.setConversationClickListener(
                new RongIM.ConversationClickListener() {

                    @Override
                    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId) {
                        // In a private chat with a robot or a message robot, the portrait tap is
                        // consumed and nothing opens; returning true blocks the kit's default
                        // handling.
                        if (conversationType.equals(Conversation.ConversationType.PRIVATE)
                                && (FeatureConfigManager.getInstance().isRobotId(targetId)
                                || FeatureConfigManager.getInstance().isMessageRobotId(targetId))) {
                            RceLog.i(TAG, "robot portrait unclickable : " + targetId);
                            return true;
                        } else if ((conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                                || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
                                && !(user.getUserId().equals(CacheTask.getInstance().getMyStaffInfo().getUserId()))) {
                            // A portrait tap on a public service account, other than your own
                            // portrait, opens the account detail page. It passes the conversation
                            // type as its int value.
                            Intent intent = new Intent(context, PublicServiceChatDetailActivity.class);
                            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
                            intent.putExtra(Const.TARGET_ID, targetId);
                            context.startActivity(intent);
                            return true;
                        } else {
                            // Any other portrait fetches the staff record asynchronously and
                            // returns true right away, so the kit never runs its default action
                            // while the lookup is pending.
                            UserTask.getInstance().getStaffInfo(user.getUserId(), new SimpleResultCallback<StaffInfo>() {
                                @Override
                                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                                    // If the lookup finds nothing or finds a robot, the tap
                                    // silently does nothing.
                                    if (staffInfo == null || staffInfo.getUserType() == UserType.ROBOT) {
                                        return;
                                    }

                                    // In groups, the member's group nickname is also refreshed
                                    // from the server. The detail page below opens without waiting
                                    // for this request to finish.
                                    if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                                        GroupTask.getInstance().getGroupMemberNickNameFromServer(targetId, staffInfo.getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                                            @Override
                                            public void onSuccessOnUiThread(GroupSingleMemberInfo data) {
                                                GroupUserInfo groupUserInfo = GroupTask.getInstance().getGroupUserInfo(staffInfo, data);

                                                if (groupUserInfo != null) {
                                                    IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                                                    // The refreshed nickname goes into the kit cache and
                                                    // is broadcast on the EventBus so open views can
                                                    // redraw it.
                                                    EventBus.getDefault().post(new Event.GroupMemberInfoUpdateEvent(groupUserInfo.getGroupId(), groupUserInfo.getUserId(), groupUserInfo.getNickname()));
                                                }
                                            }
                                        });
                                    }

                                    Intent intent = new Intent(context, UserDetailActivity.class);
                                    intent.putExtra(Const.USER_ID, user.getUserId());
                                    context.startActivity(intent);
                                }
                            });
                            return true;
                        }
                    }

                    @Override
                    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
                        // Long-pressing a group member's portrait is consumed, which blocks the
                        // default action, when the group is muted and the member is not
                        // whitelisted, or when the member is blacklisted at any mute state. For
                        // example, with MUTE_ON and a WHITELIST member it returns false and the
                        // default action runs.
                        if (conversationType == Conversation.ConversationType.GROUP) {
                            GroupTask.GroupMuteStatus muteStatus = GroupTask.getInstance().getGroupMuteStatus(targetId);
                            GroupMemberInfo muteMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, userInfo.getUserId());
                            if (((muteStatus == GroupTask.GroupMuteStatus.MUTE_ON
                                    && muteMemberInfo.getMemberMuteStatus() != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST
                            ) || muteMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST)) {
                                return true;
                            }
                        }

                        return false;
                    }

                    @Override
                    public boolean onMessageClick(Context context, View view, Message message) {
                        // File messages open through an implicit action limited to this app's own
                        // package. The intent carries the content, the full message and the
                        // current transfer progress.
                        if (message.getContent() instanceof FileMessage) {
                            Intent intent = new Intent("cn.rongcloud.rce.openFile");
                            intent.setPackage(view.getContext().getPackageName());
                            intent.putExtra(Const.FILE_MESSAGE, message.getContent());
                            intent.putExtra(Const.MESSAGE, message);
                            intent.putExtra(Const.PROGRESS, ((FileMessage) message.getContent()).progress);
                            view.getContext().startActivity(intent);
                            return true;
                        } else if (message.getContent() instanceof ImageMessage || message.getContent() instanceof SightMessage) {
                            // Short video messages need media permission. Without it the click is
                            // still consumed, so the picture pager never opens for them.
                            if (message.getContent() instanceof SightMessage && !RongOperationPermissionUtils.isMediaOperationPermit(view.getContext())) {
                                return true;
                            }

                            //Jump to image browsing page
                            Intent intent = new Intent(context.getApplicationContext(), ConversationPicturesPagerActivity.class);
                            intent.putExtra(Const.MESSAGE, message);
                            view.getContext().startActivity(intent);
                            return true;
                        } else {
                            //Message double click zoom interface jump
                            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                            if (mHits[0] >= (mHits[mHits.length - 1] - 500) && (message.getContent() instanceof TextMessage || message.getContent() instanceof GroupNoticeMessage)) {
                                Intent intent = new Intent(context, MessageZoomActivity.class);
                                intent.putExtra("MessageAmplification", message);
                                context.startActivity(intent);
                                // The fade transition needs an Activity; for any other context the
                                // default animation is used.
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onMessageLongClick(Context context, View view, Message message) {
                        RceLog.i(TAG, "onMessageLongClick: " + message);
                        // Long presses on group notification and member-change messages are
                        // consumed, so no long-press menu appears for them.
                        if (message.getContent() instanceof GroupNotifyMessage
                                || message.getContent() instanceof GroupMemberChangedNotifyMessage) {
                            return true;
                        }
                        return false;//Return to false for default handling
                    }

                    @Override
                    public boolean onMessageLinkClick(Context context, String s, Message message) {
                        // Link taps always fall through to the kit's default link handling.
                        return false;//Return to false for default handling
                    }
                });

        // The interceptor and the long-press actions are installed only after all listeners above
        // are set.
        setRceMessageInterceptor();
        setMessageItemLongClickAction(context);

        // Configures the QR code manager with vibration and sound both turned off.
        new QRCodeManager.Config()
                .setVibrateMode(false)
                .setVoiceMode(false);
    }

    /**
     * A null type is ignored. Nothing changes unless the favorite files feature is on. The
     * favorites module and its long-press action are first removed and then re-added only for
     * STAFF, so repeated calls do not stack duplicates, and a VISITOR ends up with neither.
     */
    public static void changeModuleConfigByUserType(UserType type) {
        if (type == null) {
            return;
        }
        RceLog.i(TAG, "changeModuleConfigByUserType: " + type);
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FAVORITE_FILES)) {
            List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
            IExtensionModule oldModule = null;
            if (moduleList != null) {
                // The loop keeps only the last matching module, so if several were registered,
                // just that one is removed.
                for (IExtensionModule module : moduleList) {
                    if (module instanceof CollectionFileCardExtensionModule) {
                        oldModule = module;
                    }
                }
                if (oldModule != null) {
                    RongExtensionManager.getInstance().unregisterExtensionModule(oldModule);
                }
            }
            // A freshly generated favorite action is removed and then, for staff only, added
            // again, so the manager holds it at most once after each call.
            MessageItemLongClickAction addFavoriteAction = CollectionFileCardExtensionModule.generateMessageItemLongClickActionToAddFavorite();
            RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(addFavoriteAction);

            if (type.equals(UserType.STAFF)) {
                RongExtensionManager.getInstance().registerExtensionModule(new CollectionFileCardExtensionModule());//注册
                RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(addFavoriteAction, -1);
            } else if (type.equals(UserType.VISITOR)) {
                //do nothing
            }
        }
    }

    /**
     * Installs the kit-wide interceptor. Returning true stops the kit from handling or showing the
     * message any further, and in each intercepted case the message is also deleted locally first.
     */
    private static void setRceMessageInterceptor() {
        IMTask.IMKitApi.setMessageInterceptor(new RongIM.MessageInterceptor() {
            @Override
            public boolean intercept(Message message) {
                MessageContent messageContent = message.getContent();

                if (messageContent instanceof GroupJoinVerifyNotifyMessage) {
                    //动作类型为清除未读时，删除该消息并拦截
                    if (((GroupJoinVerifyNotifyMessage) messageContent).getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD) {
                        int[] ids = new int[1];
                        ids[0] = message.getMessageId();
                        // Deletes just this message by its local id; with a null callback, the
                        // delete's outcome is not reported back here.
                        IMTask.IMLibApi.deleteMessages(ids, null);
                        return true;
                    }
                } else if (messageContent instanceof GroupMemberChangedNotifyMessage) {
                    GroupMemberChangedNotifyMessage changeMessage = (GroupMemberChangedNotifyMessage) messageContent;
                    GroupMemberChangedNotifyMessage.GroupActionType actionType = changeMessage.getActionType();
                    // The manager id is read from local group data and may be null when it is
                    // unknown.
                    String managerId = GroupTask.getInstance().getGroupManagerId(changeMessage.getGroupId());

                    switch (actionType) {
                        case ACTION_QUIT:
                        case ACTION_KICK:
                            //成员退出、被踢除时，如果本端不是管理员且不是被操作的成员，则删除该消息并拦截
                            if (managerId == null
                                    || (!IMTask.IMKitApi.getCurrentUserId().equals(managerId) && !changeMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId()))) {
                                int[] ids = new int[1];
                                ids[0] = message.getMessageId();
                                IMTask.IMLibApi.deleteMessages(ids, null);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Swaps the kit's default chat-panel module for RceExtensionModule and drops the red packet
     * and emoticon modules when their features are off. Those two are matched by simple class
     * name, so their classes are not referenced at compile time.
     */
    private static void registerRceExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {
            IExtensionModule defaultModule = null;
            IExtensionModule bqmmModule = null;
            IExtensionModule jrmfModule = null;

            // Matches are only collected here and unregistered after the loop, so the collection
            // is not changed while it is being walked.
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                } else if (module.getClass().getSimpleName().equals("JrmfExtensionModule")) {
                    jrmfModule = module;
                } else if (module.getClass().getSimpleName().equals("BQMMExtensionModule")) {
                    bqmmModule = module;
                }
            }

            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                // RceExtensionModule is registered only when a default module was found, so it
                // takes the place of the default one.
                RongExtensionManager.getInstance().registerExtensionModule(new RceExtensionModule());
            }

            // With the red packet feature off, the module found under that name is unregistered;
            // the emoticon check below works the same way.
            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
                RongExtensionManager.getInstance().unregisterExtensionModule(jrmfModule);
            }

            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_EMOTICON)) {
                RongExtensionManager.getInstance().unregisterExtensionModule(bqmmModule);
            }
        }
    }

    /**
     * Adds two long-press menu actions: forward, for most sent messages, and copy, only for group
     * notices.
     */
    private static void setMessageItemLongClickAction(Context context) {
        MessageItemLongClickAction messageForwardAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rce_forward_message)
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        MessageContent messageContent = message.getContent();
                        // Forward is hidden for notifications, voice messages and group notify or
                        // member-change messages. It also needs the send status to be neither
                        // FAILED nor CANCELED.
                        if (messageContent instanceof NotificationMessage) {
                            return false;
                        }
                        if (messageContent instanceof VoiceMessage) {
                            return false;
                        }
                        if (messageContent instanceof GroupNotifyMessage) {
                            return false;
                        }
                        if (messageContent instanceof GroupMemberChangedNotifyMessage) {
                            return false;
                        }

                        return message.getSentStatus() != Message.SentStatus.FAILED
                                && message.getSentStatus() != Message.SentStatus.CANCELED;
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        Message forwardMessage;
                        // A group notice is forwarded as a new plain text message with the same
                        // target and conversation type; every other message is forwarded as is.
                        if (message.getContent() instanceof GroupNoticeMessage) {
                            TextMessage textMessage = TextMessage.obtain(((GroupNoticeMessage) message.getContent()).getContent());
                            forwardMessage = Message.obtain(message.getTargetId(), message.getConversationType(), textMessage);
                        } else {
                            forwardMessage = message.getMessage();
                        }

                        Intent intent = new Intent(context, ForwardActivity.class);
                        // Opens the forward screen in single-message mode with the chosen message.
                        intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                        intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                        context.startActivity(intent);
                        return true;
                    }
                })
                .build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(messageForwardAction, 1);

        MessageItemLongClickAction messageCopyAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rce_copy_message)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the localized group notice label followed by the notice text. The
                        // cast relies on the filter below, which shows this action only for
                        // GroupNoticeMessage.
                        clipboard.setText(context.getString(R.string.rce_group_notice_all) + ((GroupNoticeMessage) message.getContent()).getContent());
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        return message.getContent() instanceof GroupNoticeMessage;
                    }
                })
                .build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(messageCopyAction, 1);
    }

    /**
     * Get ErrorCode Prompt String
     */
    public static String getReminderMessage(RceErrorCode code, Context context) {
        String message = null;
        if (code.equals(RceErrorCode.NOT_PERMITTED)) {
            message = context.getString(R.string.rce_not_permitted);
        } else if (code.equals(RceErrorCode.NOT_SUPPORT)) {
            message = context.getString(R.string.rce_not_support);
        } else if (code.equals(RceErrorCode.MISC_FAILURE)) {
            message = context.getString(R.string.rce_misc_failure);
        } else if (code.equals(RceErrorCode.NOT_IMPLEMENT)) {
            message = context.getString(R.string.rce_not_implementation);
        } else if (code.equals(RceErrorCode.RONG_SERVER_FAILURE)) {
            message = context.getString(R.string.rce_service_unavailable);
        } else if (code.equals(RceErrorCode.INVALID_PARAMETER)) {
            message = context.getString(R.string.rce_invalid_parameter);
        } else if (code.equals(RceErrorCode.USER_NOT_FOUND) || code.equals(RceErrorCode.STAFF_NOT_FOUND)) {
            message = context.getString(R.string.rce_account_not_exist);
        } else if (code.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
            message = context.getString(R.string.rce_login_password_error);
        } else if (code.equals(RceErrorCode.USER_UNAUTHORIZED)) {
            message = context.getString(R.string.rce_user_unauthorized);
        } else if (code.equals(RceErrorCode.USER_NO_LOGIN)) {
            message = context.getString(R.string.rce_user_not_login);
        } else if (code.equals(RceErrorCode.USER_DISABLED)) {
            message = context.getString(R.string.rce_user_disabled);
        } else if (code.equals(RceErrorCode.USER_BLOCKED)) {
            message = context.getString(R.string.rce_account_forbidden);
        } else if (code.equals(RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY)) {
            message = context.getString(R.string.rce_request_frequency);
        } else if (code.equals(RceErrorCode.USER_INVALID_PHONE_NUMBER)) {
            message = context.getString(R.string.rce_phone_number_format_error);
        } else if (code.equals(RceErrorCode.USER_VERIFY_CODE_ERROR)
                || code.equals(RceErrorCode.USER_VERIFY_CODE_OVER_TIME)) {
            message = context.getString(R.string.rce_verify_code_invalid);
        } else if (code == RceErrorCode.USER_NAME_INVALID_FORMAT) {
            message = context.getString(R.string.rce_register_invalid_name);
        } else if (code.equals(RceErrorCode.NETWORK_ERROR)) {
            message = context.getString(R.string.rce_network_error);
        } else if (code.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            message = context.getString(R.string.rce_account_locked);
        } else if (code.equals(RceErrorCode.UNKNOWN)) {
            message = context.getString(R.string.rce_unknown_error);
        }

        return message;
    }

    /**
     * Callback that receives the UIMessage for which a "more" action was chosen.
     */
    public interface MoreActionClickListener {
        void onMoreActionClick(UIMessage uiMessage);
    }
}
