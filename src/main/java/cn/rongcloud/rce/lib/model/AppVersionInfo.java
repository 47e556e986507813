/*
 * Gson target for the version-check reply: each private field is filled from the snake_case key
 * named in its annotation and read through getters only.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /appversion: the newest app version and how to get it.
 */
public class AppVersionInfo {
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("release_note")
    private String releaseNote;
    /**
     * Kept as the raw integer; a missing key leaves 0.
     */
    @SerializedName("force_upgrade")
    private int forceUpgrade;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }
}
