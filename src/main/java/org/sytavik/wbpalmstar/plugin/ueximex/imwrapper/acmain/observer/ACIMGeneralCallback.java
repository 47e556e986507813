package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer;

/**
 * 通用信息获取回调
 */
public interface ACIMGeneralCallback {

    /**
     * 创建讨论组
     */
    void callbackCreateGroupResult(String cbData);

    /**
     * 搜索讨论组列表
     */
    void callbackSearchGroupList(String cbData);

    /**
     * 查询收藏的讨论组列表
     */
    void callbackGetFavoriteGroupList(String cbData);

    /**
     * 查询收藏的联系人列表
     */
    void callbackGetFavoriteContactList(String cbData);

    /**
     * 查询用户信息
     */
    void callbackGetUserInfo(String cbData);

    /**
     * 查询群组信息
     */
    void callbackGetGroupInfo(String cbData);

}
