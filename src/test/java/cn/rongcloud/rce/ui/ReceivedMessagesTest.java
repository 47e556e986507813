/*
 * Signs a user in against newly started replacement servers, then checks two ways a message
 * delivered by the IM server reaches that user: as a system notification titled with the sender's
 * display name, and as a video message whose preview screen loads a thumbnail written to the cache
 * directory. setUp starts the servers and the app and signs in; tearDown stops the server.
 * Asynchronous UI results are observed by handing conditions to RceLibrary.await.
 */
package cn.rongcloud.rce.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.RceLibrary;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPagerActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/** Messages that reach the logged-in user: their notification, a video's preview. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessagesTest {
    private ReplacementServer server;
    private RceLibrary library;

    @Before
    public void setUp() throws Exception {
        // a new process: no computer known to be online with the phone's notices off
        DevicesManagerTask.webIsOnline = false;
        // These are static fields, so values set by earlier tests in the same sandbox carry over;
        // they are reset before startServers so the app starts from the state described above.
        DevicesManagerTask.isNotification = false;
        // The servers start first because startApp is given the returned instance, and the login
        // then runs against both, so every test here begins signed in.
        server = RceLibrary.startServers();
        library = RceLibrary.startApp(server);
        library.login("zhangsan", "zs-123456");
    }

    @After
    public void tearDown() {
        // Only the server is stopped; the next test's setUp starts a new one.
        server.stop();
    }

    @Test
    public void pushedMessageIsTitledWithTheSendersName() throws Exception {
        // Robolectric's shadow of this manager records each notification posted, which is what the
        // polling below inspects.
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The sender is passed as an id, not a name, so a title equal to the display name shows
        // the name was looked up.
        IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2", TextMessage.obtain("明天见"));

        // The notification is posted asynchronously, so the condition turns true only once at
        // least one notification is recorded.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        // Index 0 is taken because the delivery above is the only message this test sends.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // EXTRA_TITLE and EXTRA_TEXT come back as CharSequence, possibly styled, so both are
        // converted with toString before they are compared with String literals.
        assertEquals("李四", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天见", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void videoMessageOpensItsPreviewWithTheThumbnail() throws Exception {
        // A real 48 by 32 PNG is written so the preview has a decodable thumbnail whose width can
        // be checked; PNG is lossless, so the quality argument 100 is ignored.
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sight-thumb.png");
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The message content is this JSON, encoded as UTF-8 bytes, with both entries given as
        // file URIs and the video path pointing beside the thumbnail in the cache directory.
        JSONObject sight = new JSONObject().put("thumbUri", Uri.fromFile(thumb).toString())
                .put("localPath", Uri.fromFile(new File(thumb.getParent(), "sight.mp4")).toString());
        // deliver returns the delivered Message, which the preview intent then carries under
        // Const.MESSAGE.
        Message message = IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2",
                new SightMessage(sight.toString().getBytes(StandardCharsets.UTF_8)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationPicturesPagerActivity.class);
        open.putExtra(Const.MESSAGE, message);

        // setup drives the activity through create, start and resume, so the view pager exists at
        // once, though its pages may load the picture later.
        final Activity preview = Robolectric.buildActivity(ConversationPicturesPagerActivity.class, open).setup().get();

        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                // The tree is searched again on each poll because pages can be added to the pager
                // after setup.
                return photo(preview.findViewById(R.id.viewpager)) != null;
            }
        });
        ImageView photo = photo(preview.findViewById(R.id.viewpager));
        // Width 48 matches the bitmap written above, showing the displayed picture came from that
        // file.
        assertEquals(48, photo.getDrawable().getIntrinsicWidth());
        // The play control is looked up from the photo view's parent, the same page, so a control
        // on another page cannot satisfy the check.
        assertEquals(View.VISIBLE, ((View) photo.getParent()).findViewById(R.id.play_sight_message).getVisibility());
    }

    /** The preview's picture once it shows one, else null. */
    private static ImageView photo(View view) {
        // A photo view that still has no drawable yields null without its children being searched,
        // so the caller keeps polling.
        if (view.getId() == R.id.rc_photoView) {
            return ((ImageView) view).getDrawable() != null ? (ImageView) view : null;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once;
        // children are searched depth first and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = photo(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
