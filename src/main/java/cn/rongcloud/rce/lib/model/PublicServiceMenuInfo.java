package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Menu of a public service (the "menu" of GET /apps/{id}?menu=1, t_public_service_menu): the menu
 * as JSON array text, and whether the menu and the text input are shown; flags travel as 0/1.
 */
public class PublicServiceMenuInfo {
    private String id;
    @SerializedName("menu")
    private String menuContent;
    @SerializedName("menu_enable")
    private int menuEnable;
    @SerializedName("input_enable")
    private int inputEnable;
    @SerializedName("update_dt")
    private long updateDt;

    public String getId() {
        return id;
    }

    public String getMenuContent() {
        return menuContent;
    }

    public boolean isMenuEnable() {
        return menuEnable == 1;
    }

    public boolean isInputEnable() {
        return inputEnable == 1;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
