package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper;

import android.content.Context;

import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.CustomActionHandler;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMConversationObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMGeneralCallback;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMLoginStatusObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.ConversationVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMLoginInfoVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMServerConfigVO;

/**
 * im的所有操作接口
 */
public interface IMAction {

    /**
     * 设置服务器相关配置信息，环境变量，类似于初始化
     */
    void setServerConfig(Context context, IMServerConfigVO serverConfigVO, ACIMConversationObserver callback);

    /**
     * 设置对外暴露自定义方法接口
     */
    void setCustomActionHandler(CustomActionHandler customActionHandler);

    /**
     * 用户登录
     */
    void login(IMLoginInfoVO loginInfoVO, ACIMLoginStatusObserver loginCallback);

    /**
     * 注销登录
     */
    void logout(ACIMLoginStatusObserver callback);

    /**
     * 创建讨论组
     */
    void createChatGroup(String groupName, String remarks, List<String> memberList, ACIMGeneralCallback callback);

    /**
     * 添加成员到讨论组
     */
    void inviteToChatGroup(String groupId, List<String> members, ACIMGeneralCallback callback);

    /**
     * 搜索讨论组列表
     */
    void searchGroupList(String searchKey, String current, String size, ACIMGeneralCallback callback);

    /**
     * 获取收藏的讨论组列表
     */
    void getFavoriteGroupList(String current, String size, ACIMGeneralCallback callback);

    /**
     * 获取收藏联系人列表
     */
    void getFavoriteContactList(String current, String size, ACIMGeneralCallback callback);

    /**
     * 获取私聊、讨论组最近联系人列表
     */
    void getRecentConversationList(Context context, ACIMConversationObserver callback);

    /**
     * 会话搜索
     */
    void searchConversationList(Context context, String searchName, ACIMConversationObserver callback);

    /**
     * 移除会话
     */
    void removeConversation(String conversationType, String targetId, ACIMConversationObserver callback);

    /**
     * 获取用户信息
     */
    void getUserInfo(String userId, ACIMGeneralCallback callback);

    /**
     * 获取群组信息
     */
    void getGroupInfo(String groupId, ACIMGeneralCallback callback);

    /**
     * 设置会话置顶
     */
    void setConversationToTop(String conversationType, String targetId, boolean isTop, ACIMConversationObserver callback);

    /**
     * 获取当前登录用户
     */
    String getCurrentUserInfo();

    /**
     * 打开对话界面
     */
    boolean startUIConversation(Context context, ConversationVO conversationVO);

    /**
     * 打开用户详情主页
     */
    boolean startUIUserDetail(Context context, String userId);

    /**
     * 离开对话界面，关闭UI
     */
    boolean closeUI();

    /**
     * 清除会话未读消息数
     */
    boolean clearConversationUnreadCount(ConversationVO conversationVO);

    /**
     * 获取朋友圈通知列表
     */
    boolean getMomentNtfMessageList(ACIMConversationObserver callback);

    /**
     * 获取朋友圈通知未读数
     */
    boolean getMomentNtfUnreadCount(ACIMConversationObserver callback);

    /**
     * 清除朋友圈通知通知消息未读状态
     */
    boolean clearMomentNtfUnreadStatus();

    /**
     * 设置消息通知方式
     */
    boolean setNotificationType(NotificationConfig notificationType);

    /**
     * 获取消息通知方式
     */
    NotificationConfig getNotificationType();

}
