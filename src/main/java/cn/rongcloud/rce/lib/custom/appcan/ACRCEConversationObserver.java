package cn.rongcloud.rce.lib.custom.appcan;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * ACRCE sdk 群组会话、单聊会话变动监听器
 */
public interface ACRCEConversationObserver {

    /*
     * 1:新增
     * 0:修改
     * 2:删除
     * */
    int CONVERSATION_CHANGED_TYPE_MODIFIED = 0;
    /**
     * The values are not in declaration order: modified is 0, add is 1 and remove is 2, so callers
     * must compare against these names rather than an ordinal.
     */
    int CONVERSATION_CHANGED_TYPE_ADD = 1;
    int CONVERSATION_CHANGED_TYPE_REMOVE = 2;

    /**
     * 群组信息改变的通知
     * @param group 改变的群组信息
     * @param type {@link ACRCEConversationObserver#CONVERSATION_CHANGED_TYPE_MODIFIED}
     *             {@link ACRCEConversationObserver#CONVERSATION_CHANGED_TYPE_ADD}
     *             {@link ACRCEConversationObserver#CONVERSATION_CHANGED_TYPE_REMOVE}
     */
    void onConversationInfoChanged(Group group, int type);

    /**
     * 个人信息改变的通知
     * @param user 改变的个人信息, 包含联系人信息
     * @param type {@link ACRCEConversationObserver#CONVERSATION_CHANGED_TYPE_MODIFIED}
     *             {@link ACRCEConversationObserver#CONVERSATION_CHANGED_TYPE_ADD}
     *             {@link ACRCEConversationObserver#CONVERSATION_CHANGED_TYPE_REMOVE}
     */
    void onConversationInfoChanged(UserInfo user, int type);
}
