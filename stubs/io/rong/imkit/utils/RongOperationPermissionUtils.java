/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.utils;

import android.content.Context;
import android.media.AudioManager;

public class RongOperationPermissionUtils {

    /** Playing or recording media is allowed unless a call holds the audio. */
    public static boolean isMediaOperationPermit(Context context) {
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
        return mode != AudioManager.MODE_IN_CALL && mode != AudioManager.MODE_IN_COMMUNICATION;
    }
}
