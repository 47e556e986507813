/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.manager;

import android.graphics.Bitmap;
import android.net.Uri;

import io.rong.common.FileUtils;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.utils.BitmapUtil;

import java.io.File;
import java.util.List;

/** Sends pictures as image messages, each with a small thumbnail made from it. */
public class SendImageManager {
    private static final SendImageManager INSTANCE = new SendImageManager();
    private static final int THUMB_SIZE = 240;

    public static SendImageManager getInstance() {
        return INSTANCE;
    }

    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> images, boolean isFull) {
        for (Uri image : images) {
            ImageMessage content = ImageMessage.obtain(thumbnail(image), image, isFull);
            RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, type, content), null, null, null);
        }
    }

    private static Uri thumbnail(Uri image) {
        RongContext context = RongContext.getInstance();
        try {
            Bitmap thumb = BitmapUtil.getThumbBitmap(context, image, THUMB_SIZE, THUMB_SIZE / 3);
            File file = thumb == null ? null : FileUtils.convertBitmap2File(thumb,
                    FileUtils.getCachePath(context, "image"), "thumb_" + System.nanoTime() + ".jpg");
            return file == null ? image : Uri.fromFile(file);
        } catch (java.io.IOException e) {
            return image;
        }
    }
}
