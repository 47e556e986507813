/*
 * Holds at most one listener of each of three kinds: conversation changes, user actions and custom
 * robot messages, behind plain getters and setters. Nothing here creates a listener, so each
 * getter returns null until its setter has been called, and callers must check for null before
 * dispatching.
 */
package cn.rongcloud.rce.lib.custom.appcan;

public class ACRCEObserverObject {
    /**
     * 单聊、群聊变动监听器
     */
    private ACRCEConversationObserver acRceConversationObserver;

    /**
     * 用户相关的业务层动作监听器
     */
    private ACRCEUserActionObserver acRceUserActionObserver;
    /**
     * 自定义机器人消息回调监听, 如MomentNtfMessageList
     */
    private ACRCECustomRobotMsgObserver acrceCustomRobotMsgObserver;

    public ACRCEConversationObserver getAcRceConversationObserver() {
        return acRceConversationObserver;
    }

    /**
     * Only one listener of each kind is kept, so a later call replaces the earlier one, and
     * passing null clears it.
     */
    public void setAcRceConversationObserver(ACRCEConversationObserver acRceConversationObserver) {
        this.acRceConversationObserver = acRceConversationObserver;
    }

    public ACRCEUserActionObserver getAcRceUserActionObserver() {
        return acRceUserActionObserver;
    }

    public void setAcRceUserActionObserver(ACRCEUserActionObserver acRceUserActionObserver) {
        this.acRceUserActionObserver = acRceUserActionObserver;
    }

    public ACRCECustomRobotMsgObserver getAcrceCustomRobotMsgObserver() {
        return acrceCustomRobotMsgObserver;
    }

    public void setAcrceCustomRobotMsgObserver(ACRCECustomRobotMsgObserver acrceCustomRobotMsgObserver) {
        this.acrceCustomRobotMsgObserver = acrceCustomRobotMsgObserver;
    }
}
