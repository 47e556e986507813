package com.valvirex.sdk.otf;

/** Stand-in for the video-call SDK's login callback (the SDK is not in the tree). */
public interface ConnectNemoCallback {

    void onFailed(int errorCode);

    void onSuccess(LoginResponseData data, boolean isDetectingNetworkTopology);

    void onNetworkTopologyDetectionFinished(LoginResponseData data);
}
