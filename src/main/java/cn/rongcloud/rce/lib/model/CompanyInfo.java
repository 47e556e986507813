/*
 * Gson-mapped company record with a getter and setter for most fields; the JSON keys come from the
 * annotations, and the company type is stored as its raw integer but read and set through
 * CompanyType. The organisation code is transient, so Gson neither fills nor writes it and it is
 * set only in code.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A company of the organisation (GET /companies/{id}, t_company). state 2 marks a deleted one.
 */
public class CompanyInfo {
    /**
     * No default, so id is null unless the reply or setId supplies one.
     */
    private String id;
    /**
     * Keys missing from the reply keep this empty default, since Gson builds the object through
     * its no-argument constructor; extra3 has no such default and may be null.
     */
    private String name = "";
    @SerializedName("full_name")
    private String fullName = "";
    private String address = "";
    private int version;
    @SerializedName("portrait_url")
    private String portraitUrl = "";
    private String email = "";
    private String phone = "";
    @SerializedName("member_count")
    private int memberCount;
    @SerializedName("parent_id")
    private String parentId = "";
    @SerializedName("group_id")
    private String groupId = "";
    @SerializedName("group_manager_id")
    private String groupManagerId = "";
    private int level;
    private int hidden;
    @SerializedName("int_p1")
    private int extra1;
    @SerializedName("int_p2")
    private int extra2;
    @SerializedName("vchar_p3")
    private String extra3;
    /**
     * Has a getter but no setter, so only deserialisation sets it.
     */
    private int state;
    /**
     * Raw t_company.type code; getCompanyType maps 1 to INDEPENDENT and every other value, e.g. 0
     * or 5, to NORMAL_COMPANY.
     */
    private int type;
    /**
     * transient keeps Gson from reading or writing this field; it starts as DEFAULT and changes
     * only through setOrgCode.
     */
    private transient OrgCode orgCode = OrgCode.DEFAULT;

    public String getId() {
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupManagerId() {
        return groupManagerId;
    }

    public void setGroupManagerId(String groupManagerId) {
        this.groupManagerId = groupManagerId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getExtra1() {
        return extra1;
    }

    public void setExtra1(int extra1) {
        this.extra1 = extra1;
    }

    public int getExtra2() {
        return extra2;
    }

    public void setExtra2(int extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public int getState() {
        return state;
    }

    public CompanyType getCompanyType() {
        // Decodes on each call, so an unknown stored code such as 5 reads as NORMAL_COMPANY yet
        // stays 5 in the field until a setter replaces it.
        return CompanyType.getCompanyType(type);
    }

    public void setCompanyType(CompanyType companyType) {
        // Stores the enum's code, 0 or 1; a null argument throws NullPointerException.
        this.type = companyType.getValue();
    }

    public OrgCode getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(OrgCode orgCode) {
        this.orgCode = orgCode;
    }

    /** Kind of organisation a company entry of the contact screens stands for; DEFAULT is any other code. */
    public enum OrgCode {
        GZW,
        DEFAULT
    }
}
