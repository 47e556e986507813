/*
 * Registers a router that only logs link messages and never intercepts, and forwards clicks on a
 * link message to the custom robot-message observer obtained from the dispatcher.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.view.View;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.ACLinkMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;

public class LinkTask extends ITask {

	public static LinkTask getInstance() {
		return SingleTonHolder.sIns;
	}

	private static class SingleTonHolder {
		private static LinkTask sIns = new LinkTask();
	}

	private LinkTask() {
	}

	@Override
	protected void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
		super.onInit(context, eabConfig, taskDispatcher);
		IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
			@Override
			public boolean onReceived(Message message, int nLeft) {
				if (message.getContent() instanceof ACLinkMessage) {
					RceLog.d(TAG, "onReceived: " + message);
				}
				// Returning false reports every message as not intercepted, link messages
				// included.
				return false;
			}
		});
	}

	/**
	 * Any exception from looking up the observer or from its click handler, including a null
	 * observer, is caught and printed, so it does not propagate to the view calling this.
	 */
	public void onItemClick(View v, int position,
	                        ACLinkMessage message, UIMessage uiMessage) {
		try {
			taskDispatcher.getAcRceObserver().
					getAcrceCustomRobotMsgObserver().onClickAcLinkMessage(v, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
