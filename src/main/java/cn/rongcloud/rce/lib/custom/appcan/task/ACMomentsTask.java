/*
 * Connects moment notifications from the IM layer to the AppCan observers. onInit registers
 * MomentsNtfMessage with RongIM and adds a message router that forwards such messages only when
 * the sender is the ID from getMomentSysId. The query methods use that same ID as the target of
 * the SYSTEM conversation to fetch history, read the unread count and clear unread status. They
 * deliver results asynchronously to the observer passed in, or to the robot-message observer held
 * by taskDispatcher when none is passed. startPrivateMomentUI and isEnable make no IM calls: one
 * hands off to the user-action observer, the other reads a feature flag.
 */
package cn.rongcloud.rce.lib.custom.appcan.task;

import android.content.Context;

import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.ACRCECustomRobotMsgObserver;
import cn.rongcloud.rce.lib.custom.appcan.message.MomentsNtfMessage;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public class ACMomentsTask extends ITask {
    /**
     * Returned by getMomentSysId, so it serves both as the expected sender of incoming
     * notifications and as the target ID of the SYSTEM conversation queried below.
     */
    private static final String MOMENT_SYS_COMMENT_ID = "CREATE_FEED_COMMENT_ID_1";
    private static final String TAG = "ACMomentsTask";

    private static final String MOMENT_SYS_FEED_ID = "CREATE_FEED_ID_0";

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so all callers
     * share one lazily created instance.
     */
    private static class SingleTonHolder {
        private static ACMomentsTask sIns = new ACMomentsTask();
    }

    public static ACMomentsTask getInstance() {
        return SingleTonHolder.sIns;
    }

    @Override
    protected void onInit(Context context, EABConfig eabConfig, final TaskDispatcher dispatcher) {
        // Base setup runs first. The router below uses the dispatcher parameter directly, while
        // the other methods read the inherited taskDispatcher field.
        super.onInit(context, eabConfig, dispatcher);
        // Registering the content class lets RongIM decode incoming moment messages as
        // MomentsNtfMessage, which the instanceof check in the router depends on.
        RongIM.registerMessageType(MomentsNtfMessage.class);
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message != null && message.getContent() instanceof MomentsNtfMessage) {
                    // The constant is on the left, so a null sender ID gives false instead of
                    // throwing. Moment messages from any other sender are dropped.
                    if (getMomentSysId().equals(message.getSenderUserId())) {
                        // Any exception from the observer chain, including a null observer, is
                        // caught and printed so it does not escape the router.
                        try {
                            dispatcher.getAcRceObserver().getAcrceCustomRobotMsgObserver().onReceiveMomentNtfMsg(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returns false in every case, even after forwarding a moment message.
                return false;
            }
        });
    }

    /**
     * Get moment notification message list
     *
     * @param target Observer
     */
    public void getMomentNtfMessageList(final ACRCECustomRobotMsgObserver target) {
        // Asks for at most 20 messages of the SYSTEM conversation keyed by the moments ID. The -1
        // is passed through unchanged as the oldest-message argument.
        IMTask.IMLibApi.getHistoryMessages(Conversation.ConversationType.SYSTEM, getMomentSysId(), -1, 20, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                RceLog.i(TAG, "getMomentNtfMessageList-onSuccess：" + list);
                try {
                    // A null target sends the list to the dispatcher's shared robot-message
                    // observer.
                    if(target != null) {
                        target.cbGetMomentNtfMessageList(list);
                    }else{
                        taskDispatcher.getAcRceObserver().getAcrceCustomRobotMsgObserver().cbGetMomentNtfMessageList(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the chosen observer receives a null list, so cbGetMomentNtfMessageList
                // must treat null as failure, not as an empty result.
                try {
                    (target != null ? target : taskDispatcher.getAcRceObserver().getAcrceCustomRobotMsgObserver()).cbGetMomentNtfMessageList(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Get moment notification message unread count
     */
    public void getMomentNtfUnreadCount(final ACRCECustomRobotMsgObserver target) {
        IMTask.IMLibApi.getUnreadCount(Conversation.ConversationType.SYSTEM, getMomentSysId(), new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                RceLog.i(TAG, "getMomentNtfUnreadCount-onSuccess：" + integer);
                try {
                    if(target != null) {
                        target.cbGetMomentNtfUnreadCount(integer);
                    }else{
                        taskDispatcher.getAcRceObserver().getAcrceCustomRobotMsgObserver().cbGetMomentNtfUnreadCount(integer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // -1 marks failure, which keeps it apart from a real count of 0.
                try {
                    (target != null ? target : taskDispatcher.getAcRceObserver().getAcrceCustomRobotMsgObserver()).cbGetMomentNtfUnreadCount(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result is only logged and no observer is called, so callers get no signal of success or
     * failure.
     */
    public void clearMomentNtfUnreadStatus() {
        IMTask.IMLibApi.clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, getMomentSysId(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                RceLog.i(TAG, "clearMomentNtfUnreadStatus-onSuccess：" + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A null error code is logged as an empty string.
                RceLog.i(TAG, "clearMomentNtfUnreadStatus-onError：" + (errorCode != null ? errorCode.getValue() : ""));
            }
        });
    }

    /**
     * Enter someone's moment page
     *
     * @param userInfo target user's info
     */
    public void startPrivateMomentUI(StaffInfo userInfo) {
        taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onEnterUserMoment(userInfo);
    }

    /**
     * Reads the moment feature flag. None of the other methods in this class check it.
     */
    public boolean isEnable() {
        return FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_MOMENT);
    }

    /**
     * @return ID of moments master
     */
    public String getMomentSysId() {
        return MOMENT_SYS_COMMENT_ID;
    }
}
