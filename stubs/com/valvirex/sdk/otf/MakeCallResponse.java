package com.valvirex.sdk.otf;

/** Stand-in for the video-call SDK's call callback (the SDK is not in the tree). */
public interface MakeCallResponse {

    void onCallSuccess();

    void onCallFail(int error, String msg);
}
