/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.utils;

import android.content.Context;
import android.media.AudioManager;

public class NotificationUtil {

    /** AudioManager.RINGER_MODE_NORMAL, _VIBRATE or _SILENT. */
    public static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }
}
