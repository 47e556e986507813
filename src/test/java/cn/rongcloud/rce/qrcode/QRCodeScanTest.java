/*
 * Drives the QR-code scan screen under Robolectric against the replacement servers. Each test logs
 * in, builds the scan activity and feeds it a picture through the static Camera.point. It then
 * checks which screen, toast or text the scan leads to and, for login codes, what the server
 * recorded. Login codes come from server.issueLoginCode and are drawn at 240 pixels by
 * QRCodeManager.createQRCode, while the group test reads the bitmap a QRCodeGenerateActivity
 * displays. Robolectric only records the activities a screen starts, so each next screen is taken
 * from the starter's shadow and built by the test, and asynchronous outcomes are waited for with
 * RceLibrary.await on a Callable condition.
 */
package cn.rongcloud.rce.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.RceLibrary;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.login.LoginToComputerActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.IMServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.camera.Camera;
import replacement.server.ReplacementServer;

/** The QR scan step (the main screen's "+" → scan) against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {
    /**
     * Made fresh in setUp for each test and stopped in tearDown.
     */
    private ReplacementServer server;
    private RceLibrary library;

    @Before
    public void setUp() throws Exception {
        // The servers start first because startApp is given the running server.
        server = RceLibrary.startServers();
        library = RceLibrary.startApp(server);
    }

    @After
    public void tearDown() {
        // Clears the static camera picture so that a code from one test is not scanned by the next
        // test's scan screen.
        Camera.point(null);
        server.stop();
    }

    @Test
    public void scannedLoginCodeLogsTheComputerInAndTheMainScreenShowsIt() throws Exception {
        // 李四 has no computer logged in yet.
        library.login("lisi", "ls-123456");
        // The code is issued for a Windows computer, and the confirm screen must show the matching
        // status text.
        String code = server.issueLoginCode("Windows");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final android.view.View computerBar = main.findViewById(R.id.rc_status_login_bar);
        // Runs pending main-looper work so the bar's visibility reflects the account's current
        // computer logins before the test asserts that it is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, computerBar.getVisibility());
        main.findViewById(R.id.tv_main_add).performClick();
        // The "+" menu is a popup window, reached through the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuItemStartScanning).performClick();
        // The scan activity is built from the intent the main screen recorded.
        Activity scan = Robolectric.buildActivity(QRCodeScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The camera is pointed after the scan screen is set up, and confirmScreen then waits for
        // what the scan starts.
        Camera.point(QRCodeManager.createQRCode(code, 240));
        final LoginToComputerActivity login = confirmScreen(scan);
        assertEquals(login.getString(R.string.rce_qr_login_status_windows), ((TextView) login.findViewById(R.id.qr_login_txt)).getText().toString());

        login.findViewById(R.id.qr_login_btn).performClick();

        // Confirming sends the login to the server, and the confirm screen finishes only when that
        // completes.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The server must record the logged-in account's id, u2, against this code.
        assertEquals("u2", server.loggedInBy(code));
        // The main screen's bar turns visible only once the new login reaches it, so the test
        // waits for it rather than asserting it once.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return computerBar.getVisibility() == android.view.View.VISIBLE;
            }
        });
    }

    @Test
    public void expiredLoginCodeShowsThatItIsNoLongerValid() throws Exception {
        library.login("zhangsan", "zs-123456");
        String code = server.issueLoginCode("Web");
        LoginToComputerActivity login = confirmScreen(scan(code));

        // five minutes on the confirm screen: it resets the code with the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Confirming after the five-minute reset must be refused with the invalid-token toast.
        login.findViewById(R.id.qr_login_btn).performClick();
        assertEquals(login.getString(R.string.rce_qr_token_invalid), ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps awaitToast below from being satisfied by the toast just
        // checked.
        ShadowToast.reset();
        // Scanning the same code again must also end in that toast and not open a new confirm
        // screen.
        scan(code);

        awaitToast(login.getString(R.string.rce_qr_token_invalid));
        // A null result shows that no account was logged in with the expired code.
        assertEquals(null, server.loggedInBy(code));
    }

    @Test
    public void scannedGroupCodeJoinsAndOpensTheGroup() throws Exception {
        library.login("zhaoliu", "zl-123456");
        // The generate screen reads the code type, the group id and the group name from these
        // extras.
        Intent generate = new Intent(RuntimeEnvironment.getApplication(), QRCodeGenerateActivity.class);
        generate.putExtra(Const.QR_CODE_TYPE, QRCodeManager.QRCodeType.GROUP.name());
        generate.putExtra(Const.TARGET_ID, "g1");
        generate.putExtra(Const.GROUP_NAME, "研发中心");
        Activity shown = Robolectric.buildActivity(QRCodeGenerateActivity.class, generate).setup().get();

        // The scan screen is built with no intent of its own.
        Activity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        // Feeds the scanner the exact bitmap the generate screen displays, so generation and
        // decoding are tested together.
        Camera.point(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());

        // The started intent opens the group conversation, with targetId g1 in its URI and a path
        // ending in /group.
        Intent chat = nextScreen(scan);
        assertEquals("g1", chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getData().getPath().endsWith("/group"));
        // u4 is the logged-in account's id, and at least one message in group g1 shows that the
        // join reached the IM server.
        assertTrue(IMServer.getMessages("u4", io.rong.imlib.model.Conversation.ConversationType.GROUP, "g1").size() > 0);
    }

    @Test
    public void otherCodeShowsItsText() throws Exception {
        library.login("zhangsan", "zs-123456");
        // A code whose plain text is neither a login code nor a group code.
        Activity scan = scan("会议室 3A 的打印机");

        // Idling the main looper lets the scan result reach the text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("会议室 3A 的打印机", ((TextView) scan.findViewById(R.id.tv_qr_scan_text)).getText().toString());
    }

    /** Opens the scan screen and points the camera at the code's picture. */
    private static Activity scan(String code) throws Exception {
        // The screen is built before the camera is pointed, and callers then wait for what the
        // scan screen does.
        Activity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        Camera.point(QRCodeManager.createQRCode(code, 240));
        return scan;
    }

    private static LoginToComputerActivity confirmScreen(Activity scan) throws Exception {
        // Fails unless the scan started LoginToComputerActivity, then builds that screen from the
        // same intent.
        Intent next = nextScreen(scan);
        assertEquals(LoginToComputerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginToComputerActivity.class, next).setup().get();
    }

    private static Intent nextScreen(final Activity activity) throws Exception {
        // peekNextStartedActivity leaves the intent queued so that getNextStartedActivity below
        // can take it. Taking it inside the poll would consume it before it is returned.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text also satisfies the
     * wait unless toasts were reset first.
     */
    private static void awaitToast(final String text) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
