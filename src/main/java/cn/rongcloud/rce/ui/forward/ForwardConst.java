/*
 * Holds the string keys used to pass forwarding data between screens as Intent extras, such as the
 * message or message list being forwarded, the screen the flow started from, and selection
 * results.
 */
package cn.rongcloud.rce.ui.forward;

/**
 *  存放需要在链式传参中需要用到的key
 */
public class ForwardConst {
    public static String FORWARD_MESSAGE = "message";// 转发的消息
    public static String FROM_WHERE = "FROM_WHERE";// 来自哪个界面
    public static String IS_FROM_MOMENT = "is_from_moment";//来自朋友圈的消息转发
    public static String CREATE_NEW_CHAT = "create_new_chat";// 是否新建单聊

    public static String SINGLE_FORWARD = "single_transmit", FROM_FORWARD = "fromForward";
    public static String IS_FORWARD = "isForward";
    public static String IS_MULTI_SELECT = "isMultiSelect";
    public static String REMOVED = "removed";


    public static String SELECTED_BACK = "selectedContents";
    public static String SELECTED_CONTACTS = "selected_contacts";

    /**
     * ForwardClickActions uses this key to carry the checked messages as a parcelable list.
     */
    public  static  String FORWARD_MESSAGE_LIST = "message_list"; // 多选多个消息转发




}
