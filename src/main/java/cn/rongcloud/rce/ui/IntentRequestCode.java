package cn.rongcloud.rce.ui;

/**
 * Intent startRequestCode
 */
public class IntentRequestCode {

    /**
     * Request codes for startActivityForResult; each must be unique among codes one activity can
     * receive.
     */
    public final static int GROUP_CREATE = 0; // 联系人创建群组
    public final static int CHAT_BACKGROUND = 10; // 聊天选择背景
    public final static int CHAT_GROUP_CREATE = 20; // 聊天创建群组
    public final static int CHAT_GROUP_QUIT = 21; // 聊天退出群组
    public final static int CHAT_PRIVATE_TO_GROUP = 22; // 私聊到群聊
    public final static int GROUP_REMOVE_MEMBER = 30; // 群成员删除成员
    public final static int GROUP_CHANGE_NAME = 31; // 群成员修改群名
    public final static int GROUP_ADD_MEMBER = 32; // 群组加人
    public final static int SET_UPDATE_PERSONAL_INFO = 40;//完成个人资料
    public final static int SET_STAFF_INFO = 41;//完成个人资料
    public final static int SET_STAFF_ALIAS = 42;//设置好友备注名
    public final static int VIEW_USER_DETAIL = 43;//查看好友信息
    public final static int PHONE_CONTACTS = 45;//手机通讯录
    public final static int SEARCH_ADD_CONTACT = 50; // 添加好友
    public final static int SELECT_CONTACT = 51; //选择好友列表
    public final static int SELECT_FRIEND = 52; //选择好友列表
    public final static int RECALL_BACK = 53; //回归文件管理
    public final static int SEARCH_DETAIL = 54; //添加联系人搜索->跳转至个人详情页
    public final static int ADD_GROUP_MEMBER = 55; //群管理 添加成员
    public final static int SELECT_ADD_MEMBER = 56; //群管理 添加成员返回
    public final static int REMOVED_OK = 61; //群管理 删除成功返回
    /**
     * REMOVE_ITEMS is 60 and REMOVED_OK is 61, so the order in this list does not follow the
     * values.
     */
    public final static int REMOVE_ITEMS = 60; //群管理 TO 删除
    /**
     * Codes such as 555, 556 and 5555 to 5557 lie outside the grouped ranges below.
     */
    public final static int RESULT_BACK = 555; //回退
    /**
     * Must stay distinct from RESULT_BACK and the other forward codes so result handlers can tell
     * them apart.
     */
    public final static int FORWARD_SUCCESS_RETURN = 5555; //转发成功后结束主页面
    public final static int TO_FORWARD_SELECT_ACTIVITY = 556; //去转发界面
    public final static int FORWARD_SUCCESS = 5556; //转发成功
    public final static int FORWARD_RECALL_BACK = 5557; //转发回返
    public final static int FORWARD_GROUP = 70; //群转发
    public final static int FORWARD_SELECTED = 71; //转发勾选好友或群
    public final static int FORWARD_NEW_GROUP = 72; //转发-新建群
    public final static int FORWARD_MORE_CONTACT = 73; //添加通讯录更多好友
    public final static int FORWARD_NEW_CONTACT = 74; //转发-添加通讯录更多好友-自己新建群返回
    public final static int GROUP_UPDATE_ALIAS = 75; //修改群备注
    public final static int GROUP_SELECT_MUTE_LIST = 76; //选择禁言成员
    public final static int GROUP_MANAGEMENT = 90; //群管理
    public final static int CREATE_GROUP_NOTICE = 91; //发布公告
    public final static int TRANSFER_GROUP_OWNER = 92; //群主转让
    public final static int TRANSFER_GROUP_OWNER_SEARCH = 93; //群主转让
    public final static int REQUEST_SELECT_OTHER_COMPANY_MEMBER = 95; // 添加人时主动选择其他公司人员
    public final static int SELECT_CONTACT_CARD_BY_SEARCH = 81; //在通讯录选择联系人
}
