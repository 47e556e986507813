/*
 * Gson-mapped department record: the JSON keys come from the annotations and each field is reached
 * through a getter, most also through a setter. The portrait URL, version and state have no setter
 * and are set only by deserialisation.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A department (GET /departments/{id}, /departments/diff, t_depart). state 2 marks a deleted one.
 */
public class DepartmentInfo {
    /**
     * id has no default and stays null unless the reply carries it; most string fields below start
     * as "" so missing keys do not leave them null.
     */
    private String id;
    private String name = "";
    @SerializedName("parent_id")
    private String parentId = "";
    @SerializedName("manager_id")
    private String managerId = "";
    @SerializedName("portrait_url")
    private String portraitUrl = "";
    /**
     * Kept as the raw string from the reply; it is not split or checked here.
     */
    @SerializedName("depart_path")
    private String departPath = "";
    @SerializedName("full_name")
    private String fullName = "";
    /**
     * "" rather than null when the reply omits it.
     */
    @SerializedName("company_id")
    private String companyId = "";
    @SerializedName("member_count")
    private int memberCount;
    /**
     * create_dt and update_dt are read as longs; 0 when the reply omits them.
     */
    @SerializedName("create_dt")
    private long createDt;
    @SerializedName("update_dt")
    private long updateDt;
    /**
     * No setter, so only deserialisation changes it; 0 when absent.
     */
    private int version;
    /**
     * int_p1, int_p2 and vchar_p3 are exposed as extra1, extra2 and extra3 without interpretation;
     * the string one has no default and may be null.
     */
    @SerializedName("int_p1")
    private int extra1;
    @SerializedName("int_p2")
    private int extra2;
    @SerializedName("vchar_p3")
    private String extra3;
    /**
     * Read-only like version; 0 when the key is missing.
     */
    private int state;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getDepartPath() {
        return departPath;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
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

    public int getVersion() {
        return version;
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
}
