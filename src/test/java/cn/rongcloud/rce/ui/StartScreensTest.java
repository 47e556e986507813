/*
 * Drives the IM module's login, password reset, registration, main, chat and devices screens
 * through Robolectric, each test against servers started in setUp and stopped in tearDown. setUp
 * does not sign in, so tests that need a session call library.login before building a screen,
 * while login-screen tests type credentials and tap the button. Asynchronous outcomes are observed
 * by handing RceLibrary.await conditions on started intents, the latest toast, a view's text or
 * visibility, or list rows found by walking view trees with texts, row and find. Intents taken
 * from one activity's shadow are passed to buildActivity to open the next screen.
 */
package cn.rongcloud.rce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceLibrary;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.login.FirstLoginResetPwdActivity;
import cn.rongcloud.rce.ui.login.LoginActivity;
import cn.rongcloud.rce.ui.login.MoreDevicesManagerActivity;
import cn.rongcloud.rce.ui.login.ResetPasswordActivity;
import cn.rongcloud.rce.ui.register.RegisterActivity;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/** The IM module's start screens (login, main screen, devices) against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private ReplacementServer server;
    private RceLibrary library;

    @Before
    public void setUp() throws Exception {
        server = RceLibrary.startServers();
        library = RceLibrary.startApp(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFromTheLoginScreenGoesToTheMainScreen() throws Exception {
        // logIn returns as soon as the button is tapped; nextScreen then waits for the started
        // intent, and only its target class is compared.
        assertEquals(MainActivity.class.getName(), nextScreen(logIn("zhangsan", "zs-123456")).getComponent().getClassName());
    }

    @Test
    public void loginFromARecreatedLoginScreenGoesToTheMainScreenOnce() throws Exception {
        // recreate destroys the first instance and builds a second before any typing, so the
        // credentials go to the recreated screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText("zs-123456");
        login.findViewById(R.id.loginButton).performClick();

        // nextScreen has already removed the first started intent from the queue, so a null here
        // means the tap started no second screen.
        assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstLoginGoesToThePasswordChange() throws Exception {
        Intent next = nextScreen(logIn("qianqi", "qq-123456"));

        assertEquals(FirstLoginResetPwdActivity.class.getName(), next.getComponent().getClassName());
        // The first-login screen receives the password just used under the login_oldPwd extra.
        assertEquals("qq-123456", next.getStringExtra("login_oldPwd"));
    }

    @Test
    public void wrongPasswordShowsTheAccountOrPasswordError() throws Exception {
        final LoginActivity login = logIn("zhangsan", "zs-000000");

        // The error arrives as a toast, and the login screen must also stay open rather than
        // finish.
        awaitToast(login.getString(R.string.rce_pwd_account_error));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyAccountAsksForTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // field reaches the EditText inside the ClearWriteEditText, because onEditorAction has to
        // be sent to the real input view.
        field(login, R.id.loginPwd).setText("zs-123456");

        // The path checked is the keyboard's done action with only a password typed; the login
        // button is never tapped.
        field(login, R.id.loginPwd).onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        assertEquals(login.getString(R.string.rce_login_user_name_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionOnTheMainScreenLeadsToTheLoginScreen() throws Exception {
        library.login("zhangsan", "zs-123456");
        // The session is dropped after login and before the main screen is built, so the screen
        // starts with an expired session.
        library.dropSession();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: getLatestDialog is null until a dialog has been shown,
                // and that dialog must also still be showing.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // texts walks the dialog's whole decor view, so the message is found whichever child shows
        // it.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.rce_login_expired)));
        dialog.findViewById(R.id.tv_positive).performClick();

        // The positive button must lead to the login screen in a new, cleared task; the whole
        // flags value is compared, so any extra flag fails the test.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deliveredConversationIsListedWithItsUnreadCountUntilRemoved() throws Exception {
        library.login("zhangsan", "zs-123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(io.rong.imkit.R.id.rc_list);
        final TextView unread = (TextView) main.findViewById(R.id.tv_main_unread_count);

        // Two messages from one sender make one conversation row, with an unread count of 2 and
        // the later text as its preview.
        IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2", TextMessage.obtain("你好"));
        IMServer.deliver("u2", "u1", Conversation.ConversationType.PRIVATE, "u2", TextMessage.obtain("在吗"));
        // The row and the unread badge update asynchronously and not necessarily together, so both
        // are polled in one condition.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "李四") >= 0 && "2".equals(unread.getText().toString());
            }
        });
        // getView with a null convertView builds a fresh row view for that position, so its texts
        // reflect the adapter's current data.
        List<String> shown = texts(list.getAdapter().getView(row(list, "李四"), null, list));
        assertTrue(shown.toString(), shown.contains("2") && shown.contains("在吗"));

        // The long-click listener is called directly, as a long press would, with a freshly built
        // row view and that row's position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row(list, "李四"), null, list), row(list, "李四"), 0);
        // The long-click options appear in a dialog holding a ListView; find returns the first
        // ListView in its view tree.
        ListView options = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 is first checked to be the remove option, so a reordered menu fails here
        // instead of clicking something else.
        assertEquals(main.getString(R.string.rce_conversation_list_dialog_remove), options.getAdapter().getItem(1));
        // performItemClick with position 1 and id 1 fires the options list's item click listener;
        // the view argument is null.
        options.performItemClick(null, 1, 1);
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "李四") < 0;
            }
        });
        // Once the conversation is removed, the unread badge is hidden with GONE rather than
        // showing zero.
        assertEquals(View.GONE, unread.getVisibility());
    }

    @Test
    public void loggedInOnComputerBarOpensTheDevicesScreenWithTheServersStatus() throws Exception {
        library.login("zhangsan", "zs-123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View bar = main.findViewById(R.id.rc_status_login_bar);
        // The bar becomes visible asynchronously after the main screen starts, so the test waits
        // for it before clicking.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });

        bar.performClick();

        // The devices screen is built from the intent that the bar's click started on the main
        // screen.
        Activity devices = Robolectric.buildActivity(MoreDevicesManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> shown = texts(devices.findViewById(R.id.ll_devices_status));
        // Each status line is rce_devices_status formatted with a device label and a state label;
        // the computer must read online and the web client offline.
        assertTrue(shown.toString(), shown.contains(devices.getString(R.string.rce_devices_status,
                devices.getString(R.string.rce_devices_computer), devices.getString(R.string.rce_devices_online))));
        assertTrue(shown.toString(), shown.contains(devices.getString(R.string.rce_devices_status,
                devices.getString(R.string.rce_devices_web), devices.getString(R.string.rce_devices_offline))));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgotten-password link must be visible on a fresh login screen before it is tapped.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_forget_password).getVisibility());
        login.findViewById(R.id.tv_forget_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // requestCode types the reset mobile and waits for the code-sent prompt, so getSentCode
        // below reads a code the server has already issued.
        requestCode(reset, R.id.account, R.id.tv_verifyCode, R.id.resetToast);

        ((ClearWriteEditText) reset.findViewById(R.id.verifyCode)).setText(server.getSentCode("13800000002"));
        // The action button first submits the code; the new-password section becomes visible only
        // after that, which awaitShown waits for.
        reset.findViewById(R.id.actionButton).performClick();
        awaitShown(reset.findViewById(R.id.ll_reset_password));
        ((ClearWriteEditText) reset.findViewById(R.id.newPassword)).setText("ls-654321");
        ((ClearWriteEditText) reset.findViewById(R.id.confirmPassword)).setText("ls-654321");
        // A second tap on the same button submits the new password.
        reset.findViewById(R.id.actionButton).performClick();

        awaitToast(reset.getString(R.string.rce_reset_password_success));
        assertTrue(reset.isFinishing());
        // Signing in with the new password ends the test, after the reset screen has closed.
        library.login("lisi", "ls-654321");
    }

    @Test
    public void forgottenPasswordIsResetAfterTheScreenIsRecreated() throws Exception {
        // The controller is kept so the same activity can be recreated after the code step.
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        ResetPasswordActivity reset = controller.get();
        requestCode(reset, R.id.account, R.id.tv_verifyCode, R.id.resetToast);
        ((ClearWriteEditText) reset.findViewById(R.id.verifyCode)).setText(server.getSentCode("13800000002"));
        reset.findViewById(R.id.actionButton).performClick();
        awaitShown(reset.findViewById(R.id.ll_reset_password));

        // After recreation every view is looked up again on the new instance, and the new password
        // must still be accepted without the code being entered again.
        reset = controller.recreate().get();
        ((ClearWriteEditText) reset.findViewById(R.id.newPassword)).setText("ls-654321");
        ((ClearWriteEditText) reset.findViewById(R.id.confirmPassword)).setText("ls-654321");
        reset.findViewById(R.id.actionButton).performClick();

        awaitToast(reset.getString(R.string.rce_reset_password_success));
        library.login("lisi", "ls-654321");
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        requestCode(reset, R.id.account, R.id.tv_verifyCode, R.id.resetToast);
        // The wrong code only needs to differ from the sent one: if the server sent 000000 the
        // test types 111111, otherwise it types 000000.
        String wrong = server.getSentCode("13800000002").equals("000000") ? "111111" : "000000";

        ((ClearWriteEditText) reset.findViewById(R.id.verifyCode)).setText(wrong);
        reset.findViewById(R.id.actionButton).performClick();

        // A refused code is reported in the screen's prompt text, not a toast, and the
        // new-password section stays hidden.
        awaitText((TextView) reset.findViewById(R.id.resetToast), reset.getString(R.string.rce_verify_code_invalid));
        assertEquals(View.GONE, reset.findViewById(R.id.ll_reset_password).getVisibility());
    }

    @Test
    public void firstLoginPasswordChangeKeepsTheNewPassword() throws Exception {
        Intent next = nextScreen(logIn("qianqi", "qq-123456"));
        // The change screen is built from the first login's intent, so it receives the
        // old-password extra.
        FirstLoginResetPwdActivity change = Robolectric.buildActivity(FirstLoginResetPwdActivity.class, next).setup().get();
        ((ClearWriteEditText) change.findViewById(R.id.newPassword)).setText("qq-654321");
        ((ClearWriteEditText) change.findViewById(R.id.confirmPassword)).setText("qq-654321");

        change.findViewById(R.id.actionButton).performClick();

        // After the change the next screen is the main screen, and signing in with the new
        // password follows.
        assertEquals(MainActivity.class.getName(), nextScreen(change).getComponent().getClassName());
        library.login("qianqi", "qq-654321");
    }

    @Test
    public void registeredVisitorLogsInWithTheMobile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen must show the register link before it is tapped.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_register_newuser).getVisibility());
        login.findViewById(R.id.tv_register_newuser).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Because the screen is a RegisterActivity, requestCode types the new mobile rather than
        // the reset one.
        requestCode(register, R.id.register_mobile, R.id.tv_register_send_code, R.id.register_toast);

        ((ClearWriteEditText) register.findViewById(R.id.register_verify_code)).setText(server.getSentCode("13900000009"));
        ((ClearWriteEditText) register.findViewById(R.id.register_name)).setText("孙八");
        ((ClearWriteEditText) register.findViewById(R.id.register_password)).setText("sb-123456");
        register.findViewById(R.id.btn_register).performClick();

        awaitToast(register.getString(R.string.rce_register_success));
        // The mobile serves as the account for the first sign-in, and CacheTask's staff info
        // afterwards must carry the name typed at registration.
        library.login("13900000009", "sb-123456");
        assertEquals("孙八", CacheTask.getInstance().getMyStaffInfo().getName());
    }

    @Test
    public void privateChatShowsThePeersLoginState() throws Exception {
        // A different user signs in here so that the conversation target u1 is the peer.
        library.login("lisi", "ls-123456");

        // The title query parameter is URI-encoded because it is not ASCII.
        ChatActivity chat = chat("private?targetId=u1&title=" + Uri.encode("张三"));

        // The subtitle is filled asynchronously with the peer's login state.
        awaitText((TextView) chat.findViewById(R.id.tv_chat_sub_title), chat.getString(R.string.rce_login_status_online));
    }

    @Test
    public void publicServiceChatIsTitledWithTheServicesName() throws Exception {
        library.login("zhangsan", "zs-123456");

        // No title is given in the URI, so the title shown must come from the public service's own
        // data.
        ChatActivity chat = chat("app_public_service?targetId=ps1");

        awaitText((TextView) chat.findViewById(R.id.tv_chat_title), "IT 服务台");
    }

    @Test
    public void computerLockedFromTheDevicesScreenStaysLocked() throws Exception {
        library.login("zhangsan", "zs-123456");
        // The devices screen is opened for the Windows platform, passed as the enum's ordinal
        // under DevicesTypeInt.
        Intent computer = new Intent().putExtra("DevicesTypeInt", QRCodeManager.PlatformType.Windows.ordinal());
        Activity devices = Robolectric.buildActivity(MoreDevicesManagerActivity.class, computer).setup().get();

        // Once the lock completes, the same button's label turns to the unlock text.
        devices.findViewById(R.id.btn_lock_computer).performClick();

        String unlock = devices.getString(R.string.rce_devices_unlock_computer);
        awaitText((TextView) devices.findViewById(R.id.btn_lock_computer), unlock);
        // A second screen built from the same intent is a new instance, so its unlock label checks
        // that the locked state outlives the first screen.
        Activity again = Robolectric.buildActivity(MoreDevicesManagerActivity.class, computer).setup().get();
        awaitText((TextView) again.findViewById(R.id.btn_lock_computer), unlock);
    }

    private static ChatActivity chat(String conversation) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.rongcloud.rce/conversation/" + conversation));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Types the mobile (李四's for a reset, a new one to register) and asks for a code. */
    private static void requestCode(Activity screen, int mobile, int send, int prompt) throws Exception {
        ((ClearWriteEditText) screen.findViewById(mobile)).setText(screen instanceof RegisterActivity ? "13900000009" : "13800000002");
        // The send tap starts an asynchronous request; the prompt text below confirms it was
        // answered.
        screen.findViewById(send).performClick();
        awaitText((TextView) screen.findViewById(prompt), screen.getString(R.string.rce_verify_code_sent_prompt));
    }

    private static void awaitText(final TextView view, final String text) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                // getText returns a CharSequence that may be styled, so it is converted with
                // toString, since a String never equals a non-String CharSequence with the same
                // text.
                return text.equals(view.getText().toString());
            }
        });
    }

    private static void awaitShown(final View view) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Types account and password into a new login screen and taps the login button. */
    private static LoginActivity logIn(String account, String password) {
        // Each call builds its own login screen and returns right after the tap without waiting;
        // callers wait for the outcome.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText(account);
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    private static Intent nextScreen(final Activity activity) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued while polling; getNextStartedActivity then removes
                // it, so a later call waits for a later start.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void awaitToast(final String text) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent toast is compared, so an earlier toast with the same text
                // cannot be told apart from a new one.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static EditText field(Activity activity, int id) {
        // ClearWriteEditText wraps the real input, whose EditText has the id et_clear_write inside
        // the view found by id.
        return (EditText) activity.findViewById(id).findViewById(R.id.et_clear_write);
    }

    /** The position of the list row that shows text, or -1. */
    static int row(ListView list, String text) {
        // Each row view is built afresh with a null convertView; contains on the texts list
        // matches one whole text, not a substring, and the first matching position wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts a view shows, its visible text views in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view whose own visibility is INVISIBLE or GONE is skipped with all its children, so
        // for example a GONE unread badge adds no entry.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A TextView's text is added before its children's, giving preorder, and subclasses such
        // as buttons and edit texts count too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static View find(View view, Class<?> type) {
        // The root itself is checked first, then children depth first; the first instance of type
        // is returned, or null if there is none.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
