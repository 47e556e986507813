package cn.rongcloud.rce.lib;

import android.graphics.Bitmap;

/**
 * Library-wide settings of the app: a custom generator of default portraits, which
 * DefaultPortraitGenerate asks for (this app sets none).
 */
public class RceLibMisc {
    private static CustomPortraitGenerator customPortraitGenerator;

    public static CustomPortraitGenerator getCustomPortraitGenerator() {
        return customPortraitGenerator;
    }

    public interface CustomPortraitGenerator {
        /** Returns the portrait of a user without one, or null. */
        Bitmap getPortrait(String name, String id);
    }
}
