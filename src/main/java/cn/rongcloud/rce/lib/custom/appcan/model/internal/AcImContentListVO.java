package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

/**
 * A page of an AcIm list reply (favourite groups, starred contacts, group search).
 */
public class AcImContentListVO<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
