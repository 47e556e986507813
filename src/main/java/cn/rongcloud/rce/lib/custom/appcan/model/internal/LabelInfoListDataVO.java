package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

/**
 * Reply of the EMM label calls: the user's labels (LabelListVO), or the users of one label
 * (LabelUserListVO).
 */
public class LabelInfoListDataVO<T> {
    private List<T> labelList;
    private List<T> labelUserList;

    public List<T> getLabelList() {
        return labelList;
    }

    public List<T> getLabelUserList() {
        return labelUserList;
    }

    /** A label. */
    public static class LabelListVO {
        private int id;
        private String labelName;

        public int getId() {
            return id;
        }

        public String getLabelName() {
            return labelName;
        }
    }

    /** A user of a label. */
    public static class LabelUserListVO {
        private String labelUserId;
        private String userId;
        private String labelUserName;
        private String avatorLoc;

        public String getLabelUserId() {
            return labelUserId;
        }

        public String getUserId() {
            return userId;
        }

        public String getLabelUserName() {
            return labelUserName;
        }

        public String getAvatorLoc() {
            return avatorLoc;
        }
    }
}
