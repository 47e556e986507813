package cn.rongcloud.rce.lib.model;

/**
 * A row of t_setting: a setting kind, its value and an extra value.
 */
public class SettingModel {
    private String settingType;
    private String value;
    private String extra;

    public String getSettingType() {
        return settingType;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
