package cn.rongcloud.rce.lib.model;

/**
 * The current user's alias of a staff member (GET /userrelation/alias).
 */
public class StaffAliasInfo {
    private String id;
    private String alias;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
