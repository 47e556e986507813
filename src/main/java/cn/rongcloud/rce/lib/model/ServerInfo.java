package cn.rongcloud.rce.lib.model;

/**
 * Reply of GET /misc/version: the app server's build.
 */
public class ServerInfo {
    private String version;
    private String branch;
    private String buildTime;

    public String getVersion() {
        return version;
    }

    public String getBranch() {
        return branch;
    }

    public String getBuildTime() {
        return buildTime;
    }
}
