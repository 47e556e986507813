/*
 * init must run once before getInstance, getGroupPortraitUri or deleteGroupPortrait, since they
 * all go through the one instance it builds over the cache directory. assembleAvatar loads each
 * portrait, falling back to the generated default, draws them in compose, writes the PNG and then
 * calls back from the worker thread. getGroupPortraitUri and deleteGroupPortrait look at the same
 * file, so a deleted portrait reads as none until it is assembled again.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Group portraits: up to nine member portraits in a grid (one alone, two to four in 2x2, more in
 * 3x3), kept as a PNG file named after the group (or any key) in the app's cache.
 */
public class PortraitUtils {
    private static final String TAG = "PortraitUtils";
    /**
     * Pixels between cells and around the grid's outer edge.
     */
    private static final int GAP = 2;

    private static PortraitUtils instance;
    private final File portraitDir;

    private PortraitUtils(Context context) {
        portraitDir = new File(context.getApplicationContext().getCacheDir(), "group_portrait");
    }

    public static void init(Context context) {
        instance = new PortraitUtils(context);
    }

    public static PortraitUtils getInstance() {
        return instance;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
     */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The stored portrait of a group, or null when there is none. */
    public static Uri getGroupPortraitUri(String groupId) {
        File file = instance.portraitFile(groupId);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public static void deleteGroupPortrait(String groupId) {
        instance.portraitFile(groupId).delete();
    }

    /**
     * Draws the portraits of users (the first nine) into one size x size image off the calling
     * thread, saves it under id and hands it over; a user without a loadable portrait gets the
     * generated default one.
     */
    public void assembleAvatar(final String id, final int size, final CreatePortraitCallback callback,
                               final List<UserInfo> users) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = compose(size, users);
                    File file = portraitFile(id);
                    // The cache subfolder may not exist yet, so it is made before the file is
                    // opened.
                    portraitDir.mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                    // Runs on the worker thread, after the stream is closed so the file is
                    // complete.
                    callback.onCreated(bitmap, file);
                } catch (IOException | RuntimeException e) {
                    RceLog.e(TAG, "assembleAvatar " + id + " : " + e);
                    callback.onError();
                }
            }
        };
        // Without a TaskManager a fresh thread does the work.
        if (TaskManager.getInstance() != null) {
            TaskManager.getInstance().getAsyncExecutor().execute(work);
        } else {
            new Thread(work).start();
        }
    }

    private Bitmap compose(int size, List<UserInfo> users) {
        int count = Math.min(users.size(), 9);
        if (count == 0) {
            throw new IllegalArgumentException("no members");
        }
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        // The cell side fits columns cells and columns + 1 gaps into size; the same side is used
        // vertically.
        int cell = (size - GAP * (columns + 1)) / columns;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The grey ground shows in the gaps and wherever a portrait could not be drawn.
        canvas.drawColor(Color.rgb(0xdd, 0xdd, 0xdd));
        // Rows are centred vertically and the last, possibly short, row horizontally: size 100
        // with 5 users gives 3 columns, 2 rows, cell 30, top 19, left edges 3, 35, 67 in the first
        // row and 19, 51 in the second.
        int top = (size - rows * cell - (rows - 1) * GAP) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int left = (size - inRow * cell - (inRow - 1) * GAP) / 2 + (i % columns) * (cell + GAP);
            int y = top + row * (cell + GAP);
            Bitmap portrait = load(users.get(i));
            if (portrait != null) {
                canvas.drawBitmap(portrait, null, new Rect(left, y, left + cell, y + cell), null);
            }
        }
        return result;
    }

    private Bitmap load(UserInfo user) {
        // A file URI is read from its path, any other through URL.openStream; a read or decode
        // failure falls back to the generated default portrait.
        Uri uri = user.getPortraitUri();
        if (uri != null) {
            try {
                InputStream in = "file".equals(uri.getScheme())
                        ? new java.io.FileInputStream(uri.getPath()) : new URL(uri.toString()).openStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                RceLog.w(TAG, "portrait of " + user.getUserId() + " not loaded : " + e);
            }
        }
        return DefaultPortraitGenerate.generateDefaultAvatarBitmap(user.getName(), user.getUserId());
    }

    private File portraitFile(String id) {
        return new File(portraitDir, id + ".png");
    }

    public interface CreatePortraitCallback {
        void onCreated(Bitmap bitmap, File file);

        void onError();
    }
}
