package com.valvirex.sdk.otf;

/** Stand-in for the video-call SDK's login answer (the SDK is not in the tree): who is logged in. */
public class LoginResponseData {

    private final String userId;
    private final String displayName;

    LoginResponseData(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "LoginResponseData{userId=" + userId + ", displayName=" + displayName + "}";
    }
}
