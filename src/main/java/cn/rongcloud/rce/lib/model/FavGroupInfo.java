/*
 * Carries one favourite group. Gson fills the id and the two times through their JSON keys.
 * Setters let the name, portrait, member count, type and version be filled in afterwards. The
 * fields are plain state with no checks or conversions.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A favourite group: id and times from GET /favgroups, the rest from t_group.
 */
public class FavGroupInfo {
    private String id;
    /**
     * The JSON keys are snake_case, and SerializedName maps create_dt and update_dt onto these
     * camelCase fields. Renaming a field therefore leaves the wire format unchanged.
     */
    @SerializedName("create_dt")
    private long createDt;
    @SerializedName("update_dt")
    private long updateDt;
    private String name;
    @SerializedName("portrait_url")
    private String portraitUrl;
    private int count;
    private GroupInfo.GroupType type;
    private int version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateDt() {
        return createDt;
    }

    public long getUpdateDt() {
        return updateDt;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public GroupInfo.GroupType getType() {
        return type;
    }

    public void setType(GroupInfo.GroupType type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
