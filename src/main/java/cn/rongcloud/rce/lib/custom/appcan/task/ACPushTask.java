/*
 * Sends incoming ACPushNtfMessage IM messages to the AppCan robot-message observer. onInit
 * registers that content type with RongIM, then adds a message router that passes each such
 * message, together with the Context from init, to onReceivePushNtfMsg. The router returns the
 * observer's boolean. Other messages, or an exception thrown by the observer, give false.
 */
package cn.rongcloud.rce.lib.custom.appcan.task;

import android.content.Context;

import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.message.ACPushNtfMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * Push Task
 */
public class ACPushTask extends ITask {
    private static final String TAG = "ACPushTask";

    private static class SingleTonHolder {
        private static ACPushTask sIns = new ACPushTask();
    }

    public static ACPushTask getInstance() {
        return SingleTonHolder.sIns;
    }

    @Override
    protected void onInit(Context context, EABConfig eabConfig, final TaskDispatcher dispatcher) {
        super.onInit(context, eabConfig, dispatcher);
        // Copied into a final local so the anonymous router can capture it, because the parameter
        // itself is not final.
        final Context context1 = context;
        RongIM.registerMessageType(ACPushNtfMessage.class);
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message != null && message.getContent() instanceof ACPushNtfMessage) {
                    try {
                        // The observer's boolean becomes the router's return value.
                        return dispatcher.getAcRceObserver().getAcrceCustomRobotMsgObserver().onReceivePushNtfMsg(context1, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached for non-push messages and after a caught exception.
                return false;
            }
        });
    }
}
