/*
 * Holds one robot user: id, name, portrait and user type, filled by Gson or by setters. The user
 * type is kept as a raw int and converted through UserType when read. It starts at
 * UserType.ROBOT's value, so a record without user_type reads as a robot.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A robot user (GET /user/{id}, t_robot), such as the file-transfer assistant.
 */
public class RobotUserInfo {
    private String id;
    /**
     * Name and portrait default to empty strings when the JSON omits them.
     */
    private String name = "";
    @SerializedName("portrait_url")
    private String portraitUrl = "";
    @SerializedName("user_type")
    private int userType = UserType.ROBOT.getValue();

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

    public UserType getUserType() {
        return UserType.valueOf(userType);
    }

    /**
     * userType must not be null, because its int value is taken at once.
     */
    public void setUserType(UserType userType) {
        this.userType = userType.getValue();
    }
}
