/*
 * Describes one parent-member link in an organization tree, as Gson maps it from JSON keys such as
 * parent_uid and member_type. Types and member state are set as raw ints, and the getters convert
 * them on each call: both types through OrganizationType.getOrganizationType and the state through
 * the nested MemberState enum. The order, path list and the two long create and update values pass
 * through unchanged.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InternalOrganizationNodeInfo {

    @SerializedName("parent_uid")
    private String parentUid;

    @SerializedName("parent_type")
    private int parentType;

    @SerializedName("member_uid")
    private String memberUid;

    @SerializedName("member_type")
    private int memberType;

    private int order;

    /**
     * Held by reference, since getPath and setPath neither copy nor wrap the list; it stays null
     * when nothing sets it.
     */
    private List<OrganizationPathInfo> path;

    @SerializedName("member_state")
    private int memberState;

    /**
     * Raw long copied from create_dt, as update_dt is below; no conversion happens in this class.
     */
    @SerializedName("create_dt")
    private long createDt;

    @SerializedName("update_dt")
    private long updateDt;


    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    /**
     * Converts the raw parentType on each call; note that the matching setter takes the int code,
     * not an OrganizationType.
     */
    public OrganizationType getParentType() {
        return OrganizationType.getOrganizationType(parentType);
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public String getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public OrganizationType getMemberType() {
        return OrganizationType.getOrganizationType(memberType);
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public MemberState getMemberState() {
        return MemberState.getMemberState(memberState);
    }

    public void setMemberState(int memberState) {
        this.memberState = memberState;
    }

    public long getCreateDt() {
        return createDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }

    public enum MemberState {
        NORMAL(0), FORBIDDEN(1), DELETED(2);
        /**
         * Package-private code that getMemberState compares against.
         */
        int value;

        public int getValue() {
            return value;
        }

        MemberState(int value) {
            this.value = value;
        }

        /**
         * Scans values() for a matching code and falls back to NORMAL, so an unknown code such as
         * 7 reads as NORMAL rather than null, unlike StaffInfo.StaffState.valueOf.
         */
        public static MemberState getMemberState(int state) {
            for (MemberState value : values()) {
                if (state == value.getValue()) {
                    return value;
                }
            }
            return NORMAL;
        }

    }
}
