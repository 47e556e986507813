/*
 * Holds overridable portrait-URI hooks whose defaults return the URI unchanged and report it as
 * missing.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain;

/**
 * 保存自定义方法实现
 */
public class CustomActionHandler {

    /**
     * 自定义处理头像路径，默认原样返回
     */
    public String handleAbsPathAtLast(String portraitUri) {
        return portraitUri;
    }

    /**
     * 判断头像Uri是否存在，默认返回false
     */
    public boolean handleIsPortraitUrlExistAtLast(String portraitUri) {
        return false;
    }

}
