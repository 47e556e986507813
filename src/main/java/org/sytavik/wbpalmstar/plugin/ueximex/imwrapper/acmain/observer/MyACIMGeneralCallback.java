/*
 * Gives every ACIMGeneralCallback method an empty body, so a caller can subclass it and override
 * only the callbacks it needs, while all other results are discarded without error.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer;

/**
 * 回调的空实现，按需覆盖
 */
public class MyACIMGeneralCallback implements ACIMGeneralCallback{

    @Override
    public void callbackCreateGroupResult(String cbData) {

    }

    @Override
    public void callbackSearchGroupList(String cbData) {

    }

    @Override
    public void callbackGetFavoriteGroupList(String cbData) {

    }

    @Override
    public void callbackGetFavoriteContactList(String cbData) {

    }

    @Override
    public void callbackGetUserInfo(String cbData) {

    }

    @Override
    public void callbackGetGroupInfo(String cbData) {

    }

}
