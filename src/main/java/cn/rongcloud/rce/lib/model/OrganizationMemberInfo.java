/*
 * Describes one node of the organisation tree with its parent, display names, counts, kind and
 * path. Every field is plain state filled through setters and read through getters, with no checks
 * or conversions. type and companyType hold enums, while parentType is kept as a raw int. Several
 * fields, among them parentType, departmentName, executiveCount and the two dates, can only be set
 * here and have no getter.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A node of the organisation tree (staff, department or company) under a parent, read from t_organization_member with the names of its kind.
 */
public class OrganizationMemberInfo {
    private String id;
    private String name;
    private String alias;
    private String portraitUrl;
    private String parentId;
    /**
     * parentType is a raw int with no conversion, unlike type, which holds the OrganizationType
     * enum directly.
     */
    private int parentType;
    private String departmentName;
    /**
     * The counts are plain ints with no range check, so a negative or stale value passes through
     * unchanged.
     */
    private int memberCount;
    private int executiveCount;
    private boolean executive;
    private OrganizationType type;
    private CompanyType companyType;
    /**
     * setPath stores the given list itself, so later changes to that list show through getPath. A
     * null list stays null.
     */
    private List<OrganizationPathInfo> path;
    private long createDate;
    private long updateDate;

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setExecutiveCount(int executiveCount) {
        this.executiveCount = executiveCount;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public void setCompanyType(CompanyType companyType) {
        this.companyType = companyType;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
