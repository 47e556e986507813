package cn.rongcloud.rce.lib.custom.appcan;

import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Business-level user actions, reported to the app.
 */
public interface ACRCEUserActionObserver {

    /**
     * 进入用户工作台界面的事件回调
     */
    void onEnterUserMoment(StaffInfo staffInfo);

    /**
     * 标记/取消标记 单聊会话
     *
     * @param targetId 会话ID
     * @param isMark   是否标记
     */
    void onMarkContact(String targetId, boolean isMark);


    /**
     * 标记/取消标记 群组
     *
     * @param groupId 群组ID
     * @param isMark  是否标记
     */
    void onMarkGroup(String groupId, boolean isMark);

}
