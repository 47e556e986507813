package com.valvirex.sdk.otf;

/** Stand-in for the video-call SDK's settings (the SDK is not in the tree). */
public class Settings {

    final String extId;
    boolean debug;
    String privateCloudAddress;
    String videoMaxResolutionTx;

    /** extId: the enterprise id the app signs in under. */
    public Settings(String extId) {
        this.extId = extId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setPrivateCloudAddress(String address) {
        this.privateCloudAddress = address;
    }

    public void setVideoMaxResolutionTx(String resolution) {
        this.videoMaxResolutionTx = resolution;
    }
}
