/*
 * Holds one staff member's profile, filled by Gson from JSON (using the SerializedName keys where
 * given) or through setters, and carried between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor form a pair: the constructor must read the same fields, with the same
 * types, in exactly the order they are written, or every later field is shifted. The integer codes
 * for state, user type and executive flag are stored raw and are turned into the nested StaffState
 * enum, UserType or a boolean only in the accessors. Most string fields start as empty strings,
 * while id, contactAlias, managerId, departPath, supervisor_id, supervisor_name and code start
 * null.
 */
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StaffInfo implements Parcelable {
    /**
     * Read through getUserId but written through setId; it starts null, unlike most string fields
     * here.
     */
    private String id;
    private String name = "";
    private String email = "";
    private String portrait_url = "";
    private String portrait_big_url = "";
    private String mobile = "";
    private String tel = "";
    private String depart_id = "";
    private String depart_name = "";
    private String company_id = "";
    private String duty_name = "";
    private String vchar_p3 = "";
    private String extra = "";
    /**
     * Declared as Object, so Gson stores whatever generic structure the orgs_info value parses to
     * (a map, list, string, number or boolean); it starts as an empty string and is never written
     * to the parcel.
     */
    @SerializedName("orgs_info")
    private Object orgsInfo = "";

    private String userSex = "";

    /**
     * 岗位名称
     */
    private String jobName = "";

    /**
     * 职务名称
     */
    private String positionName = "";

    /**
     * 房间号
     */
    private String roomNum = "";
    private String officePhone = "";

    /**
     * 部门名称
     */
    @SerializedName("org_name")
    private String orgName = "";

    /**
     * 公司名称
     */
    @SerializedName("company_name")
    private String companyName = "";
    /*******
     * 角色标签
     ********/
    private String roleTag = "";
    /***
     * 业务标签
     *****/
    private String businessTag = "";

    /**
     * 是否简历
     ***/
    private String isResume = "0";

    /**
     * 联系人别名
     */
    private String contactAlias;
    private String managerId;
    /**
     * 版本号
     */
    private int version;
    /**
     * 部门路径
     */
    private String departPath;
    /**
     * 用户状态 {@link StaffState}
     */
    private int state;
    private String supervisor_id;
    /**
     * Raw code behind getUserType and setUserType; only those accessors convert it through
     * UserType.
     */
    private int user_type;
    private String supervisor_name;
    private int order;
    /**
     * 用户工号
     */
    private String code;
    /**
     * 是否是高管
     */
    private int is_executive;
    /**
     * Backs getExtra1/setExtra1, just as int_p2 backs getExtra2 and vchar_p3 backs getExtra3; all
     * three are separate from the free-form extra string returned by getExtra.
     */
    private int int_p1;
    private int int_p2;

    /**
     * Gson uses a no-arg constructor when one exists, so the field initializers' defaults stay in
     * place for any key missing from the JSON.
     */
    public StaffInfo() {

    }

    /**
     * Reads back in the order writeToParcel wrote, with strings via readString and ints via
     * readInt. orgsInfo, roleTag, businessTag and isResume are not read, so an unparceled copy
     * keeps their initializer values ("", "", "" and "0"). A new field needs its read inserted
     * here at the same position as its write.
     */
    protected StaffInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        portrait_url = in.readString();
        portrait_big_url = in.readString();
        mobile = in.readString();
        tel = in.readString();
        depart_id = in.readString();
        depart_name = in.readString();
        company_id = in.readString();
        duty_name = in.readString();
        managerId = in.readString();
        version = in.readInt();
        departPath = in.readString();
        contactAlias = in.readString();
        state = in.readInt();
        supervisor_id = in.readString();
        user_type = in.readInt();
        supervisor_name = in.readString();
        order = in.readInt();
        code = in.readString();
        is_executive = in.readInt();
        int_p1 = in.readInt();
        int_p2 = in.readInt();
        vchar_p3 = in.readString();
        extra = in.readString();
        userSex = in.readString();
        jobName = in.readString();
        positionName = in.readString();
        roomNum = in.readString();
        officePhone = in.readString();
        orgName = in.readString();
        companyName = in.readString();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * A string flag defaulting to "0"; because it is not parceled, a copy rebuilt from a parcel
     * reports "0" whatever the sender held.
     */
    public String getIsResume() {
        return isResume;
    }

    public void setIsResume(String isResume) {
        this.isResume = isResume;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getSupervisorId() {
        return supervisor_id;
    }

    public void setSupervisorId(String supervisor_id) {
        this.supervisor_id = supervisor_id;
    }

    public String getSupervisorName() {
        return supervisor_name;
    }

    public void setSupervisorName(String supervisor_name) {
        this.supervisor_name = supervisor_name;
    }

    public String getCompanyId() {
        return company_id;
    }

    public void setCompanyId(String company_id) {
        this.company_id = company_id;
    }

    public String getDuty() {
        return duty_name;
    }

    public void setDuty(String duty_name) {
        this.duty_name = duty_name;
    }

    public String getDepartmentId() {
        return depart_id;
    }

    public void setDepartmentId(String depart_id) {
        this.depart_id = depart_id;
    }

    public String getDepartmentName() {
        return depart_name;
    }

    public void setDepartmentName(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getUserId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public String getPortraitBigUrl() {
        return portrait_big_url;
    }

    public void setPortraitUrl(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public void setPortraitBigUrl(String portrait_big_url) {
        this.portrait_big_url = portrait_big_url;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * True only when state holds 2, the DELETED code; DISABLE (1), NORMAL (0) or an unknown code
     * all count as not deleted.
     */
    public boolean isDeleted() {
        return state == StaffState.DELETED.getValue();
    }

    public String getDepartPath() {
        return departPath;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public String getAlias() {
        return contactAlias;
    }

    public void setAlias(String contactAlias) {
        this.contactAlias = contactAlias;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * Converts the raw user_type code on each call; what an unmatched code yields depends on
     * UserType.valueOf.
     */
    public UserType getUserType() {
        return UserType.valueOf(user_type);
    }

    /**
     * Stores type.getValue(), so a null argument throws NullPointerException.
     */
    public void setUserType(UserType type) {
        this.user_type = type.getValue();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Encodes true as 1 and false as 0 in the int field.
     */
    public void setExecutive(boolean executive) {
        this.is_executive = executive ? 1 : 0;
    }

    /**
     * Only the exact value 1 counts as executive; any other code arriving from JSON or a parcel,
     * such as 2, reads as false.
     */
    public boolean isExecutive() {
        return this.is_executive == 1;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public Object getOrgsInfo() {
        return orgsInfo;
    }

    public void setOrgsInfo(Object orgsInfo) {
        this.orgsInfo = orgsInfo;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    /**
     * Accessor for orgName, which Gson fills from the org_name key.
     */
    public String getOrg_name() {
        return orgName;
    }

    public void setOrg_name(String orgName) {
        this.orgName = orgName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getRoleTag() {
        return roleTag;
    }

    public void setRoleTag(String roleTag) {
        this.roleTag = roleTag;
    }

    public String getBusinessTag() {
        return businessTag;
    }

    public void setBusinessTag(String businessTag) {
        this.businessTag = businessTag;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the layout the Parcel constructor reads back; reordering,
     * inserting or removing a write without the matching change there misaligns every later field.
     * The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(portrait_url);
        dest.writeString(portrait_big_url);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(depart_id);
        dest.writeString(depart_name);
        dest.writeString(company_id);
        dest.writeString(duty_name);
        dest.writeString(managerId);
        dest.writeInt(version);
        dest.writeString(departPath);
        dest.writeString(contactAlias);
        dest.writeInt(state);
        dest.writeString(supervisor_id);
        dest.writeInt(user_type);
        dest.writeString(supervisor_name);
        dest.writeInt(order);
        dest.writeString(code);
        dest.writeInt(is_executive);
        dest.writeInt(int_p1);
        dest.writeInt(int_p2);
        dest.writeString(vchar_p3);
        dest.writeString(extra);
        dest.writeString(userSex);
        dest.writeString(jobName);
        dest.writeString(positionName);
        dest.writeString(roomNum);
        dest.writeString(officePhone);
        dest.writeString(orgName);
        dest.writeString(companyName);
    }

    /**
     * Android looks up this static CREATOR to unparcel a StaffInfo; createFromParcel delegates to
     * the Parcel constructor and newArray allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<StaffInfo> CREATOR = new Creator<StaffInfo>() {

        @Override
        public StaffInfo createFromParcel(Parcel source) {
            return new StaffInfo(source);
        }

        @Override
        public StaffInfo[] newArray(int size) {
            return new StaffInfo[size];
        }
    };

    /**
     * Maps the raw code through StaffState.valueOf, which returns null for any code other than 0,
     * 1 or 2; for example a state of 5 yields null, so callers must expect it.
     */
    public StaffState getState() {
        return StaffState.valueOf(state);
    }

    /**
     * Stores state.getValue(); a null argument throws NullPointerException.
     */
    public void setState(StaffState state) {
        this.state = state.getValue();
    }

    /**
     * There is no matching setter, so order is set only by Gson or the Parcel constructor.
     */
    public int getOrder() {
        return order;
    }

    public int getExtra1() {
        return int_p1;
    }

    public void setExtra1(int extra1) {
        this.int_p1 = extra1;
    }

    public int getExtra2() {
        return int_p2;
    }

    public void setExtra2(int extra2) {
        this.int_p2 = extra2;
    }

    public String getExtra3() {
        return vchar_p3;
    }

    public void setExtra3(String extra3) {
        this.vchar_p3 = extra3;
    }

    /**
     * Lists the parceled fields plus orgs_info, leaving out userSex, isResume, roleTag and
     * businessTag; null strings print as null inside the quotes, and orgsInfo prints through its
     * own toString.
     */
    @Override
    public String toString() {
        return "StaffInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", portrait_url='" + portrait_url + '\'' +
                ", portrait_big_url='" + portrait_big_url + '\'' +
                ", mobile='" + mobile + '\'' +
                ", tel='" + tel + '\'' +
                ", depart_id='" + depart_id + '\'' +
                ", depart_name='" + depart_name + '\'' +
                ", company_id='" + company_id + '\'' +
                ", duty_name='" + duty_name + '\'' +
                ", managerId='" + managerId + '\'' +
                ", version=" + version +
                ", departPath='" + departPath + '\'' +
                ", contactAlias='" + contactAlias + '\'' +
                ", state=" + state +
                ", supervisor_id='" + supervisor_id + '\'' +
                ", user_type=" + user_type +
                ", supervisor_name='" + supervisor_name + '\'' +
                ", order=" + order +
                ", code='" + code + '\'' +
                ", is_executive=" + is_executive +
                ", int_p1=" + int_p1 +
                ", int_p2=" + int_p2 +
                ", vchar_p3='" + vchar_p3 + '\'' +
                ", extra='" + extra + '\'' +
                ", orgs_info=" + orgsInfo +
                ", jobName='" + jobName + '\'' +
                ", positionName='" + positionName + '\'' +
                ", roomNum='" + roomNum + '\'' +
                ", officePhone='" + officePhone + '\'' +
                ", org_name='" + orgName + '\'' +
                ", company_name='" + companyName + '\'' +
                '}';
    }

    /**
     * 成员状态
     */
    public static enum StaffState {
        NORMAL(0),
        DISABLE(1),
        DELETED(2);

        /**
         * The int code kept in StaffInfo.state and compared by isDeleted and valueOf.
         */
        private int state;

        StaffState(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }

        /**
         * Overloads the generated valueOf(String) by scanning values() for a matching code; for
         * example 1 returns DISABLE, while -1 returns null rather than a default.
         */
        public static StaffState valueOf(int state) {
            for (StaffState s : StaffState.values()) {
                if (state == s.state) {
                    return s;
                }
            }
            return null;
        }
    }
}
