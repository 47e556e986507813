/*
 * Serves the IMAction interface through one shared instance that passes each call on to the
 * IMActionRCEImpl singleton, fetched once when this object is built. Arguments and callbacks go
 * through without conversion or checks, and boolean or object results come back unchanged.
 * Behavior, threading and error handling are therefore decided by the delegate. Results of the
 * void methods reach the caller only through the observer objects it supplies.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain;

import android.content.Context;

import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.IMAction;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMConversationObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMGeneralCallback;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMLoginStatusObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.ConversationVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMLoginInfoVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMServerConfigVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce.IMActionRCEImpl;

/**
 * AC版IM包装类，相关方法具体实现
 */
public class IMActionACImpl implements IMAction {

    // 单例
    private static IMActionACImpl sInstance;
    // 真实实现是RCE
    private IMActionRCEImpl mRceInstance = IMActionRCEImpl.getInstance();

    /**
     * 获取单例
     */
    public static IMActionACImpl getInstance() {
        // The first call builds the instance and later calls reuse it, so every caller shares one
        // wrapper and one delegate.
        if (sInstance == null) {
            sInstance = new IMActionACImpl();
        }
        return sInstance;
    }

    @Override
    public void setCustomActionHandler(CustomActionHandler customActionHandler) {
        // Handed straight to the delegate; this class keeps no reference to the handler.
        mRceInstance.setCustomActionHandler(customActionHandler);
    }

    @Override
    public String getCurrentUserInfo() {
        // Returns the delegate's string as is, without parsing or a null check.
        return mRceInstance.getCurrentUserInfo();
    }

    @Override
    public void setServerConfig(Context context, IMServerConfigVO serverConfigVO, ACIMConversationObserver callback) {
        // The configuration and the conversation observer both go to the delegate; this class
        // keeps no record of either.
        mRceInstance.setServerConfig(context, serverConfigVO, callback);
    }

    @Override
    public void login(IMLoginInfoVO loginInfoVO, ACIMLoginStatusObserver loginCallback) {
        // The outcome comes back through the status observer rather than as a return value.
        mRceInstance.login(loginInfoVO, loginCallback);
    }

    @Override
    public void logout(ACIMLoginStatusObserver callback) {
        mRceInstance.logout(callback);
    }

    @Override
    public void createChatGroup(String groupName, String remarks, List<String> memberList, ACIMGeneralCallback callback) {
        // The member list is passed as the same List object, not a copy.
        mRceInstance.createChatGroup(groupName, remarks, memberList, callback);
    }

    @Override
    public void inviteToChatGroup(String groupId, List<String> members, ACIMGeneralCallback callback) {
        // AC未实现
    }

    /**
     * current and size are passed through as strings, unparsed, so their format is decided by
     * the RCE side.
     */
    @Override
    public void searchGroupList(String searchKey, String current, String size, ACIMGeneralCallback callback) {
        mRceInstance.searchGroupList(searchKey, current, size, callback);
    }

    @Override
    public void getFavoriteGroupList(String current, String size, ACIMGeneralCallback callback) {
        // Paging values are forwarded as strings without parsing or range checks, so null or
        // non-numeric values reach the delegate unchanged.
        mRceInstance.getFavoriteGroupList(current, size, callback);
    }

    @Override
    public void getFavoriteContactList(String current, String size, ACIMGeneralCallback callback) {
        mRceInstance.getFavoriteContactList(current, size, callback);
    }

    @Override
    public void getRecentConversationList(Context context, ACIMConversationObserver callback) {
        mRceInstance.getRecentConversationList(context, callback);
    }

    @Override
    public void searchConversationList(Context context, String keyword, ACIMConversationObserver callback) {
        mRceInstance.searchConversationList(context, keyword, callback);
    }

    @Override
    public void removeConversation(String conversationTypeAC, String targetId, ACIMConversationObserver callback) {
        // The conversation type string is forwarded without being mapped to any enum, so the
        // values it accepts are the ones the delegate understands.
        mRceInstance.removeConversation(conversationTypeAC, targetId, callback);
    }

    @Override
    public void getUserInfo(String userId, ACIMGeneralCallback callback) {
        mRceInstance.getUserInfo(userId, callback);
    }

    @Override
    public void getGroupInfo(String groupId, ACIMGeneralCallback callback) {
        mRceInstance.getGroupInfo(groupId, callback);
    }

    @Override
    public void setConversationToTop(String conversationType, String targetId, boolean isTop, ACIMConversationObserver callback) {
        // As in removeConversation, the type and target id pass through untouched, together with
        // the pin flag.
        mRceInstance.setConversationToTop(conversationType, targetId, isTop, callback);
    }

    @Override
    public boolean startUIConversation(Context context, ConversationVO conversationVO) {
        // The returned boolean is the delegate's own result.
        return mRceInstance.startUIConversation(context, conversationVO);
    }

    @Override
    public boolean startUIUserDetail(Context context, String userId) {
        return mRceInstance.startUIUserDetail(context, userId);
    }

    @Override
    public boolean closeUI() {
        return mRceInstance.closeUI();
    }

    @Override
    public boolean clearConversationUnreadCount(ConversationVO conversationVO) {
        // The whole ConversationVO is forwarded; this wrapper reads none of its fields.
        return mRceInstance.clearConversationUnreadCount(conversationVO);
    }

    @Override
    public boolean getMomentNtfMessageList(ACIMConversationObserver callback) {
        // Both moment-notification queries return the delegate's boolean at once, and any list or
        // count has to come through the observer passed in.
        return mRceInstance.getMomentNtfMessageList(callback);
    }

    @Override
    public boolean getMomentNtfUnreadCount(ACIMConversationObserver callback) {
        return mRceInstance.getMomentNtfUnreadCount(callback);
    }

    @Override
    public boolean clearMomentNtfUnreadStatus() {
        return mRceInstance.clearMomentNtfUnreadStatus();
    }

    @Override
    public boolean setNotificationType(NotificationConfig notificationType) {
        // Notification settings use the RCE library's NotificationConfig type directly, with no
        // conversion layer in between.
        return mRceInstance.setNotificationType(notificationType);
    }

    @Override
    public NotificationConfig getNotificationType() {
        return mRceInstance.getNotificationType();
    }
}
