/*
 * Row models for the contacts directory list. Each subclass returns from getType the value that
 * selects its view holder. Every constructor fills its own subset of the shared id, icon,
 * portrait, name and alias fields. Expandable rows keep child rows in subItemList along with an
 * expanded flag. Organization and department rows also carry a path list, target id, conversation
 * type and selectable flag, passed on when the row is opened.
 */
package cn.rongcloud.rce.ui.contact;

import android.view.View;

import cn.rongcloud.rce.lib.custom.appcan.model.internal.LabelInfoListDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表item数据
 */
abstract class ItemModel {
    /**
     * LinkItemModel.companyGroupType is 0 until setCompanyGroupType is called, and 0 matches none
     * of these values.
     */
    public static final int COMPANY_GROUP_TYPE_PRIMARY = 1;
    public static final int COMPANY_GROUP_TYPE_DOUBLE = 2;
    public static final int LINK_GROUP_TYPE_LABEL = 3;
    public static final int COMPANY_GROUP_TYPE_GZW = 4;

    /**
     * 显示类型，对应holder中的显示，和holder个数保持一致
     *
     * @return 类型
     */
    abstract int getType();

    /**
     * Set only by the TeamItemModel, GroupItemModel, PeopleItemModel and LabelItemModel
     * constructors. The other rows keep it null.
     */
    String id;
    /**
     * Stays 0 for rows whose constructor takes no defaultIconId.
     */
    int defaultIconId;
    String portraitUrl;
    String name;
    /**
     * Only PeopleItemModel fills alias. Every other row leaves it null.
     */
    String alias;

    /**
     * Separator row. It carries no data and sets none of the shared fields.
     */
    static class DivideItemModel extends ItemModel {
        static final int TYPE = 0;

        @Override
        int getType() {
            return TYPE;
        }
    }

    static abstract class ExpandItemModel extends ItemModel {
        /**
         * Rows can expand by default and start collapsed.
         */
        boolean isSupportExpand = true;
        boolean isExpand;
        ArrayList<ItemModel> subItemList = new ArrayList<>();

        /**
         * Returns this so calls can chain, for example model.addSubItem(a).addSubItem(b). No
         * duplicate check is made.
         */
        ExpandItemModel addSubItem(ItemModel itemModel) {
            subItemList.add(itemModel);
            return this;
        }

        /**
         * Returns the live list, not a copy, so callers that modify it modify this row.
         */
        ArrayList<ItemModel> getSubItemList() {
            return subItemList;
        }

        void clearSubItem() {
            subItemList.clear();
        }
    }

    /**
     * orgId is package-visible and set outside the constructor. The path list, target id,
     * conversation type and selectable flag are filled through setters here, unlike
     * DepartmentItemModel, which fixes them at construction.
     */
    static class OrganizeItemModel extends ExpandItemModel {
        static final int TYPE = 1;
        String orgId;

        private List<OrganizationPathInfo> pathInfoList;

        private String targetId;
        private Conversation.ConversationType conversationType;
        private boolean isContactSelectable;

        OrganizeItemModel(String portraitUrl, String name) {
            this.portraitUrl = portraitUrl;
            this.name = name;
        }

        @Override
        int getType() {
            return TYPE;
        }

        public List<OrganizationPathInfo> getPathInfoList() {
            return pathInfoList;
        }

        public void setPathInfoList(List<OrganizationPathInfo> pathInfoList) {
            this.pathInfoList = pathInfoList;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public boolean isContactSelectable() {
            return isContactSelectable;
        }

        public void setContactSelectable(boolean contactSelectable) {
            isContactSelectable = contactSelectable;
        }
    }

    /**
     * Expandable row built from an icon, an optional portrait URL and a title. Its children are
     * added with addSubItem.
     */
    static class StarItemModel extends ExpandItemModel {
        static final int TYPE = 2;


        StarItemModel(String portraitUrl, int defaultIconId, String name) {
            this.portraitUrl = portraitUrl;
            this.defaultIconId = defaultIconId;
            this.name = name;
        }

        @Override
        int getType() {
            return TYPE;
        }
    }

    /**
     * Same shape as StarItemModel: portrait, default icon and title, with expandable children.
     */
    static class InviteItemModel extends ExpandItemModel {
        static final int TYPE = 8;

        InviteItemModel(String portraitUrl, int defaultIconId, String name) {
            this.portraitUrl = portraitUrl;
            this.defaultIconId = defaultIconId;
            this.name = name;
        }

        @Override
        int getType() {
            return TYPE;
        }
    }

    /**
     * Same shape as InviteItemModel, with its own type value.
     */
    static class InvitedItemModel extends ExpandItemModel {
        static final int TYPE = 9;


        InvitedItemModel(String portraitUrl, int defaultIconId, String name) {
            this.portraitUrl = portraitUrl;
            this.defaultIconId = defaultIconId;
            this.name = name;
        }

        @Override
        int getType() {
            return TYPE;
        }
    }

    /**
     * Fixed entry row whose click is handled by the listener passed in. unReadCount stays 0 until
     * setUnReadCount is called.
     */
    static class LinkItemModel extends ItemModel {
        static final int TYPE = 3;
        View.OnClickListener listener;

        private int unReadCount;
        // 分组类型，取值为 COMPANY_GROUP_TYPE_* / LINK_GROUP_TYPE_* 常量
        private int companyGroupType;


        LinkItemModel(String portraitUrl, int defaultIconId, String name, View.OnClickListener listener) {
            this.portraitUrl = portraitUrl;
            this.defaultIconId = defaultIconId;
            this.name = name;
            this.listener = listener;
        }

        @Override
        public int getType() {
            return TYPE;
        }

        public int getUnReadCount() {
            return unReadCount;
        }

        public void setUnReadCount(int unReadCount) {
            this.unReadCount = unReadCount;
        }

        public int getCompanyGroupType() {
            return companyGroupType;
        }

        public void setCompanyGroupType(int companyGroupType) {
            this.companyGroupType = companyGroupType;
        }
    }

    /**
     * The constructor always overwrites the initializer for isCompany. memberCount is stored as
     * given, with no range check.
     */
    static class TeamItemModel extends ItemModel {
        static final int TYPE = 4;

        int memberCount;

        boolean isCompany = false;

        TeamItemModel(String id, String portraitUrl, String name, int memberCount, boolean isCompany) {
            this.id = id;
            this.portraitUrl = portraitUrl;
            this.name = name;
            this.memberCount = memberCount;
            this.isCompany = isCompany;
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    /**
     * Copies id, portrait, name and count from the FavGroupInfo once. Later changes to that object
     * do not reach this row.
     */
    static class GroupItemModel extends ItemModel {
        static final int TYPE = 5;
        int memberCount;

        GroupItemModel(FavGroupInfo groupInfo) {
            this.id = groupInfo.getId();
            this.portraitUrl = groupInfo.getPortraitUrl();
            this.name = groupInfo.getName();
            this.memberCount = groupInfo.getCount();
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    /**
     * Built from one of four sources, each mapped onto the shared id, portrait, name and alias
     * fields. onContactItemClickListener and deptId are not set by any constructor and must be
     * assigned afterwards.
     */
    static class PeopleItemModel extends ItemModel {
        static final int TYPE = 6;
        OnContactItemClickListener onContactItemClickListener;

        String deptId;

        public PeopleItemModel(StaffInfo staffInfo) {
            this.id = staffInfo.getUserId();
            this.portraitUrl = staffInfo.getPortraitUrl();
            this.name = staffInfo.getName();
            this.alias = staffInfo.getAlias();
        }

        public PeopleItemModel(OrganizationMemberInfo memberInfo) {
            this.id = memberInfo.getId();
            this.portraitUrl = memberInfo.getPortraitUrl();
            this.name = memberInfo.getName();
            this.alias = memberInfo.getAlias();
        }

        /**
         * Label users have no separate alias, so the label user name fills both name and alias.
         */
        public PeopleItemModel(LabelInfoListDataVO.LabelUserListVO labelUserListVO) {
            this.id = labelUserListVO.getLabelUserId();
            this.portraitUrl = labelUserListVO.getAvatorLoc();
            this.name = labelUserListVO.getLabelUserName();
            this.alias = labelUserListVO.getLabelUserName();
        }

        /**
         * The id comes from getUniqueField, and the name is reused as the alias.
         */
        public PeopleItemModel(UserListVO userListVO) {
            this.id = userListVO.getUniqueField();
            this.portraitUrl = userListVO.getAvatorLoc();
            this.name = userListVO.getName();
            this.alias = userListVO.getName();
        }

        @Override
        public int getType() {
            return TYPE;
        }

    }

    /**
     * Passes a null click listener to LinkItemModel. The selection context is fixed here and
     * exposed only through getters.
     */
    static class DepartmentItemModel extends LinkItemModel {
        static final int TYPE = 7;

        private List<OrganizationPathInfo> pathInfoList;
        private String targetId;
        private Conversation.ConversationType conversationType;
        private boolean isContactSelectable;

        DepartmentItemModel(String portraitUrl, int defaultIconId, String name, List<OrganizationPathInfo> pathInfoList, String targetId, Conversation.ConversationType conversationType, boolean isContactSelectable) {
            super(portraitUrl, defaultIconId, name, null);
            this.pathInfoList = pathInfoList;
            this.targetId = targetId;
            this.conversationType = conversationType;
            this.isContactSelectable = isContactSelectable;
        }

        @Override
        public int getType() {
            return TYPE;
        }

        List<OrganizationPathInfo> getPathInfoList() {
            return pathInfoList;
        }

        String getTargetId() {
            return targetId;
        }

        Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        boolean isContactSelectable() {
            return isContactSelectable;
        }
    }

    /**
     * Header row that carries only its category name.
     */
    static class CategoryItemModel extends ItemModel {
        static final int TYPE = 8;

        public CategoryItemModel(String categoryName) {
            this.name = categoryName;
        }

        @Override
        int getType() {
            return TYPE;
        }
    }

    static class LabelItemModel extends ItemModel {
        static final int TYPE = 9;

        public LabelItemModel(LabelInfoListDataVO.LabelListVO labelListVO) {
            // Any exception while reading the label is printed and swallowed, leaving id and name
            // null. For example, a null labelListVO still yields a row.
            try {
                this.id = String.valueOf(labelListVO.getId());
                this.name = labelListVO.getLabelName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        int getType() {
            return TYPE;
        }
    }
}
