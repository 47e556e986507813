/*
 * Defines the callbacks through which the custom robot module passes workbench message lists,
 * unread counts, received workbench messages and ACLinkMessage clicks to the app, plus a
 * do-nothing base class. By extending SimpleACRCECustomRobotMsgObserver, a caller can override
 * only the callbacks it needs.
 */
package cn.rongcloud.rce.lib.custom.appcan;

import android.content.Context;
import android.view.View;

import cn.rongcloud.rce.lib.message.ACLinkMessage;

import io.rong.imlib.model.Message;

import java.util.List;

public interface ACRCECustomRobotMsgObserver {

    /**
     * 自定义机器人模块 工作台消息监听,获取到工作台消息列表后通知APP
     * @param robotMsgList 工作台消息列表
     */
    void cbGetMomentNtfMessageList(List<Message> robotMsgList);

    /**
     * 自定义机器人模块 工作台消息监听,获取到工作台未读消息数量后通知APP
     * @param newRobotMsgCount 未读消息数量
     */
    void cbGetMomentNtfUnreadCount(int newRobotMsgCount);

    /**
     * 点击了自定义机器人消息 ACLinkMessage
     */
    void onClickAcLinkMessage(View view, ACLinkMessage linkMsg);


    /**
     * 收到工作台消息时回调给APP
     * @param message 消息体
     */
    void onReceiveMomentNtfMsg(Message message);

    /**
     * 收到工作台消息时回调给APP,由APP决定是否在通知栏显示通知
     */
    boolean onReceivePushNtfMsg(Context context, Message message);

    /**
     * Every method here is empty, so an instance ignores all events until a subclass overrides
     * them.
     */
    class SimpleACRCECustomRobotMsgObserver implements ACRCECustomRobotMsgObserver{
        @Override
        public void cbGetMomentNtfMessageList(List<Message> robotMsgList) {

        }

        @Override
        public void cbGetMomentNtfUnreadCount(int newRobotMsgCount) {

        }

        @Override
        public void onClickAcLinkMessage(View view, ACLinkMessage linkMsg) {

        }

        @Override
        public void onReceiveMomentNtfMsg(Message message) {

        }

        @Override
        public boolean onReceivePushNtfMsg(Context context, Message message) {
            // Returns false unless overridden; the interface comment leaves the notification
            // decision to this return value.
            return false;
        }
    }
}
