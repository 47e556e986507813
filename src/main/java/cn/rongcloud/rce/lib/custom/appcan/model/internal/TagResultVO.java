package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

/**
 * One group of tags in the reply of search/searchTagPage.
 */
public class TagResultVO {
    private List<TagListBean> tagList;

    public List<TagListBean> getTagList() {
        return tagList;
    }

    /** A tag. */
    public static class TagListBean {
        private int id;
        private String tagName;

        public int getId() {
            return id;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
