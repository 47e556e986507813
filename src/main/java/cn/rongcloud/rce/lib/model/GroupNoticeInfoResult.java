package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /groups/{id}/notice: {notice}. The notice is also kept as JSON in t_group.notice.
 */
public class GroupNoticeInfoResult {
    private GroupNoticeInfo notice;

    public GroupNoticeInfo getNotice() {
        return notice;
    }

    /** A group's published notice; an empty one has no title, no content and time 0. */
    public static class GroupNoticeInfo {
        private String title;
        private String content;
        @SerializedName("creator_id")
        private String creatorId;
        @SerializedName("create_dt")
        private long createTime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
