/*
 * Describes one public service and its menu. Gson fills the fields from JSON, and setters cover
 * the text fields. state and type are kept as raw ints that getState and getType turn into the two
 * nested enums. Both conversions fall back to a default rather than fail, so an unexpected number
 * still yields an enum value.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A public service (app account) the user can chat with (GET /apps/{id}?menu=1,
 * t_public_service), with its menu.
 */
public class PublicServiceInfo {
    private String id;
    /**
     * The text fields default to empty strings, so a reply missing any of them reads as "" unless
     * it carries an explicit null.
     */
    private String name = "";
    @SerializedName("portrait_url")
    private String portraitUrl = "";
    private String description = "";
    @SerializedName("home_page_url")
    private String homePageUrl = "";
    private int state;
    /**
     * type starts at APP_PUBLIC_SERVICE's value 2, so a reply without a type reads as
     * APP_PUBLIC_SERVICE.
     */
    private int type = PublicServiceType.APP_PUBLIC_SERVICE.getValue();
    @SerializedName("create_dt")
    private long createDt;
    @SerializedName("update_dt")
    private long updateDt;
    /**
     * The nested menu object is decoded into PublicServiceMenuInfo. It stays null when the JSON
     * has no menu key.
     */
    @SerializedName("menu")
    private PublicServiceMenuInfo menuInfo;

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

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public ServiceState getState() {
        return ServiceState.valueOf(state);
    }

    public PublicServiceType getType() {
        return PublicServiceType.valueOf(type);
    }

    public long getCreateDt() {
        return createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public PublicServiceMenuInfo getMenuInfo() {
        return menuInfo;
    }

    /** Whether the service is in use (0) or stopped (1). */
    public enum ServiceState {
        NORMAL(0),
        STOPPED(1);

        private int value;

        ServiceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This int overload sits beside the enum's built-in valueOf(String), so calls with a
         * string name still reach the built-in one.
         */
        public static ServiceState valueOf(int value) {
            // Only 1 means STOPPED; every other number, such as 0, 5 or -1, reads as NORMAL.
            return value == STOPPED.value ? STOPPED : NORMAL;
        }
    }

    /** Kind of public service; t_public_service.type defaults to 2, an app's service. */
    public enum PublicServiceType {
        PUBLIC_SERVICE(1),
        APP_PUBLIC_SERVICE(2);

        private int value;

        PublicServiceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static PublicServiceType valueOf(int value) {
            // Only 1 gives PUBLIC_SERVICE; 2 and every other value give APP_PUBLIC_SERVICE, which
            // matches the field's default.
            return value == PUBLIC_SERVICE.value ? PUBLIC_SERVICE : APP_PUBLIC_SERVICE;
        }
    }
}
