package cn.rongcloud.rce.lib;

import android.graphics.Bitmap;

/**
 * Library-wide settings of the app: a custom generator of default portraits
 * (used by DefaultPortraitGenerate when set).
 */
public class RceLibMisc {
    private static CustomPortraitGenerator customPortraitGenerator;

    public static CustomPortraitGenerator getCustomPortraitGenerator() {
        return customPortraitGenerator;
    }

    public static void setCustomPortraitGenerator(CustomPortraitGenerator generator) {
        customPortraitGenerator = generator;
    }

    public interface CustomPortraitGenerator {
        /** Returns the portrait of a user without one, or null. */
        Bitmap getPortrait(String name, String id);
    }
}
