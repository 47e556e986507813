package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer;

/**
 * 会话列表相关回调
 */
public interface ACIMConversationObserver {

    /**
     * 获取最近会话列表，私聊和讨论组
     */
    void callbackGetRecentConversationList(String resultJson);

    /**
     * 会话列表搜索
     */
    void callbackSearchConversationList(String resultJson);

    /**
     * 会话移除
     */
    void callbackRemoveConversation(String resultJson);

    /**
     * 设置会话置顶
     */
    void callbackSetConversationToTop(String resultJson);

    /**
     * 检测未读消息数变化
     */
    void onUnReadMessageCountChanged(String resultJson);

    /**
     * 用户信息变化
     */
    void onUserInfoChanged(String resultJson);

    /**
     * 群组信息变化
     */
    void onGroupInfoChanged(String resultJson);

    /**
     * 会话信息变化
     */
    void onConversationInfoChanged(String resultJson);

    /**
     * 朋友圈通知消息监听
     */
    void onReceiveMomentNtfMsg(String resultJson);

    /**
     * 获取朋友圈通知消息列表
     */
    void cbGetMomentNtfMessageList(String resultJson);

    /**
     * 获取朋友圈通知未读数
     */
    void cbGetMomentNtfUnreadCount(String resultJson);

    /**
     * 点击消息中的链接
     */
    void onClickLinkMessage(String resultJson);

    /**
     * 进入用户朋友圈
     */
    void onEnterUserMoment(String userId);

}
