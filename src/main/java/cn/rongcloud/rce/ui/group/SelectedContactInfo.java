/*
 * Holds one entry of a contact selection: identity and display data, the org path string used for
 * department membership, and a checkable flag that separates blue from gray selections. It travels
 * between activities as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. Nullable enums are written as their ordinal, with -1 standing for
 * null. Builder fills only the identity, display and path fields and leaves the rest at their
 * defaults, including checkable as true.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imlib.model.Conversation;

public class SelectedContactInfo implements Parcelable {
    private String contactId;
    private String name;
    private String portraitUrl;
    /**
     * Org ids of the entry's path held as one string. SelectContactUtils tests membership with
     * String.contains on it, so it must include every org id the entry should count under.
     */
    private String pathIds;
    private String phoneNumber;
    private String departName;
    private String organizationPath;
    /**
     * Defaults to true, so an entry counts as blue unless setCheckable(false) marks it gray.
     */
    private boolean checkable = true;
    private GroupInfo.GroupType groupType;
    private boolean isExecutive;
    private Conversation.ConversationType conversationType;
    private int defaultIcon;

    public SelectedContactInfo() {
    }


    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public String getId() {
        return contactId;
    }

    public void setId(String id) {
        this.contactId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getPathIds() {
        return pathIds;
    }

    public void setPathIds(String pathIds) {
        this.pathIds = pathIds;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public GroupInfo.GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupInfo.GroupType groupType) {
        this.groupType = groupType;
    }

    public boolean isExecutive() {
        return isExecutive;
    }

    public void setExecutive(boolean executive) {
        isExecutive = executive;
    }

    public String getOrganizationPath() {
        return organizationPath;
    }

    public void setOrganizationPath(String organizationPath) {
        this.organizationPath = organizationPath;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    /**
     * Field order must match writeToParcel exactly, because a mismatch shifts every later read.
     * departName is read before phoneNumber, mirroring the write order.
     */
    protected SelectedContactInfo(Parcel in) {
        this.contactId = in.readString();
        this.name = in.readString();
        this.portraitUrl = in.readString();
        this.pathIds = in.readString();
        this.departName = in.readString();
        this.phoneNumber = in.readString();
        this.checkable = in.readByte() != 0;
        int typeOrdinal = in.readInt();
        // -1 maps back to null. Any other value indexes the enum's current declaration order, so a
        // reordered ConversationType would restore a different constant.
        this.conversationType = typeOrdinal == -1 ? null : Conversation.ConversationType.values()[typeOrdinal];
        this.defaultIcon = in.readInt();
        int groupTypeOrdinal = in.readInt();
        this.groupType = groupTypeOrdinal == -1 ? null : GroupInfo.GroupType.values()[groupTypeOrdinal];
        this.isExecutive = in.readByte() != 0;
        this.organizationPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.portraitUrl);
        dest.writeString(this.pathIds);
        dest.writeString(this.departName);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.checkable ? (byte) 1 : (byte) 0);
        // Ordinal, or -1 for null. conversationType and groupType use the same encoding but sit at
        // different positions in the stream.
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
        dest.writeInt(this.defaultIcon);
        dest.writeInt(this.groupType != null ? this.groupType.ordinal() : -1);
        dest.writeByte(this.isExecutive ? (byte) 1 : (byte) 0);
        dest.writeString(this.organizationPath);
    }

    /**
     * Required by Parcelable so parceled entries, for example in an Intent extra, can be rebuilt.
     */
    public static final Creator<SelectedContactInfo> CREATOR = new Creator<SelectedContactInfo>() {
        @Override
        public SelectedContactInfo createFromParcel(Parcel source) {
            return new SelectedContactInfo(source);
        }

        @Override
        public SelectedContactInfo[] newArray(int size) {
            return new SelectedContactInfo[size];
        }
    };

    /**
     * Fluent builder for the common case. Unset fields stay null, false or 0, and checkable keeps
     * its default of true.
     */
    public static class Builder {
        private String id;
        private String name;
        private String portrait;
        private String pathIds;
        private String chiefPath;
        private boolean isExecutive;

        public Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder portrait(String portrait) {
            this.portrait = portrait;
            return this;
        }

        public Builder pathIds(String pathIds) {
            this.pathIds = pathIds;
            return this;
        }

        public Builder isExecutive(boolean isExecutive) {
            this.isExecutive = isExecutive;
            return this;
        }

        /**
         * chiefPath is stored as the entry's organizationPath.
         */
        public Builder chiefPath(String path) {
            this.chiefPath = path;
            return this;
        }

        /**
         * Each call creates a new instance, so one Builder can produce several entries.
         */
        public SelectedContactInfo build() {
            SelectedContactInfo info = new SelectedContactInfo();
            info.setId(id);
            info.setName(name);
            info.setPortraitUrl(portrait);
            info.setPathIds(pathIds);
            info.setExecutive(isExecutive);
            info.setOrganizationPath(chiefPath);
            return info;
        }
    }
}
