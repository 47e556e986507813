package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartalix.appcan.plugin.uexxylink.EUExXYLink;
import com.gartalix.plugin.uexbluetooth.EUExBluetoothPrint;
import com.garvotor.eaccount3.EpassAccounts;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.EngineEventListener;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexbcepass.EUExBCEPass;
import org.sytavik.wbpalmstar.plugin.uexbcepass.lib.ui.GestureLockViewGroup;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.ueximex.EUExIMEx;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMEngineEventListener;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.camera.Camera;
import replacement.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the hybrid engine's part, under Robolectric as the Android host. It creates each
 * plugin as the engine does, runs a script of JS calls, one {@code uexName.method(arg, ...)} a line
 * (arguments as JSON: strings, numbers, or objects and arrays, which are passed as their JSON
 * text), and prints what each call sends back to the page, the activity it starts (launched, with
 * what it shows), dialogs and toasts. A line {@code tap <text>} is the user tapping what shows that
 * text ({@code hold <text>} a long press), {@code type <text>} and {@code rate <stars>} fill in the
 * shown text field and rating, {@code wait <text>} the page waiting for a callback (or a view laid
 * over the page, or a dialog) with that text;
 * {@code open <activity class>} the user opening a screen of the app, {@code camera <picture file>}
 * the camera seeing a picture (${loginCode}: a new login code of a Windows computer);
 * the view a plugin laid over the page last is printed as {@code page: ...} when it changes. Run:
 * {@code mvn -B test -Dtest=EngineStart -Dscript=<file>}.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStart {

    /** JS object name -> plugin class. */
    public static final Map<String, Class<? extends EUExBase>> PLUGINS = new LinkedHashMap<String, Class<? extends EUExBase>>();

    static {
        PLUGINS.put("uexBluetoothPrint", EUExBluetoothPrint.class);
        PLUGINS.put("uexXYLink", EUExXYLink.class);
        PLUGINS.put("uexIMEx", EUExIMEx.class);
        PLUGINS.put("uexBCEPass", EUExBCEPass.class);
        PLUGINS.put("uexAppStoreMgr", EUExAppStoreMgr.class);
        PLUGINS.put("uexEMM", EUExEMM.class);
    }

    /** The engine's event listeners that plugins bring (the engine creates them by class). */
    public static final List<Class<? extends EngineEventListener>> LISTENERS = new ArrayList<Class<? extends EngineEventListener>>();

    static {
        LISTENERS.add(EMMEngineEventListener.class);
    }

    /** The host's paired Bluetooth printer. */
    public static final String PRINTER_ADDRESS = "00:11:22:AA:BB:CC";
    public static final String PRINTER_NAME = "BT-Printer";
    /** The host device's Android id. */
    public static final String ANDROID_ID = "5f3c2a1b0d9e8f77";

    /** The IM module's servers; a script names their addresses ${appServer}, ${acImServer}, ${acEmmServer} (and the EMM plugin's ${emmServer}). */
    public ReplacementServer server;
    public Activity host;
    public EBrowserView view;
    private final Map<String, EUExBase> plugins = new HashMap<String, EUExBase>();
    public final List<EngineEventListener> listeners = new ArrayList<EngineEventListener>();
    private EUExBase lastPlugin;
    public Activity screen;
    private int screenRequest;
    private Dialog shownDialog;
    private PopupWindow shownPopup;
    private String shownScreen = "";
    private int shownToasts;
    private List<String> sent;
    private String shownPage = "[]";
    /** The engine's calls of the analytics library (lines engine.<call>(...)). */
    public final EngineAnalytics analytics = new EngineAnalytics();

    @Test
    public void run() throws Exception {
        start();
        String script = System.getProperty("script", "src/test/resources/start/sample.txt");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                run(line.trim());
            }
        }
        stop();
    }

    /**
     * The IM module's replacement servers, the host (permissions the app asks for granted,
     * Bluetooth on with one paired printer, storage mounted, an Android id), then the engine: its
     * resource lookup, each plugin's start hook, the page's activity (each plugin's activity hook)
     * and view, the page's plugins; then it tells its listeners that the widget starts, the app
     * starts and the page's window opens.
     */
    public void start() throws Exception {
        server = ReplacementServer.start();
        // The host's HTTP proxy setting: the EMM plugin's probes of outside hosts (IP location,
        // connectivity) reach the EMM server's replacement, which answers them.
        URI emmServer = URI.create(server.getEmmServerUrl());
        System.setProperty("http.proxyHost", emmServer.getHost());
        System.setProperty("http.proxyPort", String.valueOf(emmServer.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER_ADDRESS);
        shadowOf(printer).setName(PRINTER_NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, ANDROID_ID);

        EUExUtil.init(app);
        hook("onApplicationCreate", app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        hook("onActivityCreate", host);
        view = new EBrowserView(host);
        for (String uexName : PLUGINS.keySet()) {
            plugin(uexName);
        }
        for (Class<? extends EngineEventListener> type : LISTENERS) {
            listeners.add(type.newInstance());
        }
        for (EngineEventListener listener : listeners) {
            listener.onWidgetStart(0, view.getCurrentWidget(), host);
            listener.onAppStart(host.getPackageName());
            listener.onWindowOpen("root", "", new String[0]);
            listener.onAppResume("root", "", new String[0]);
        }
    }

    /** Calls each plugin's static hook of that name, where it has one. */
    private static void hook(String name, Context context) throws Exception {
        for (Class<? extends EUExBase> type : PLUGINS.values()) {
            try {
                type.getMethod(name, Context.class).invoke(null, context);
            } catch (NoSuchMethodException noHook) {
                // the plugin has no such hook
            }
        }
    }

    /** The page's end: its window goes to the back and closes, the app stops. */
    public void stop() {
        for (EngineEventListener listener : listeners) {
            listener.onAppPause("root", "", new String[0]);
            listener.onWindowClose("root", "", new String[0], new String[0]);
            listener.onAppStop();
        }
    }

    public EUExBase plugin(String uexName) throws Exception {
        EUExBase plugin = plugins.get(uexName);
        if (plugin == null) {
            plugin = PLUGINS.get(uexName).getConstructor(Context.class, EBrowserView.class).newInstance(host, view);
            plugins.put(uexName, plugin);
        }
        return plugin;
    }

    /** Waits for a callback to the page (for example {@code uexIMEx.cbGetName}) and returns its argument, as the script gives it. */
    public String awaitCallback(String callback) throws Exception {
        List<String> sent = run("wait " + callback + "(");
        for (int i = sent.size() - 1; i >= 0; i--) {
            String script = sent.get(i);
            int at = script.indexOf(callback + "(");
            if (at >= 0) {
                return script.substring(at + callback.length() + 1, script.lastIndexOf(')'));
            }
        }
        throw new AssertionError("no " + callback + " in " + sent);
    }

    /**
     * Runs one line; prints, and returns, the return value ("returned ...") and the scripts and
     * callbacks sent to the page. A line {@code wait <text>} waits for a script with that text.
     */
    public List<String> run(String line) throws Exception {
        System.out.println("> " + line);
        if (line.startsWith("wait ")) {
            waitFor(line.substring(5));
            return sent;
        }
        sent = new ArrayList<String>();
        if (line.startsWith("type ") || line.startsWith("rate ")) {
            fill(screen != null ? screen.getWindow().getDecorView() : pageView(), line);
        } else if (line.startsWith("tap ") || line.startsWith("hold ")) {
            String text = line.substring(line.indexOf(' ') + 1);
            boolean hold = line.startsWith("hold ");
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            boolean tapped = shownDialog != null && shownDialog.isShowing() && tap(shownDialog.getWindow().getDecorView(), text, hold)
                    || popup != null && popup.isShowing() && tap(popup.getContentView(), text, hold)
                    || screen != null && tap(screen.getWindow().getDecorView(), text, hold)
                    || screen == null && tap(pageView(), text, hold);
            if (!tapped) {
                System.out.println("  nothing shows " + text);
            }
        } else if (line.equals("back")) {
            screen.onBackPressed();
        } else if (line.startsWith("draw ")) {
            draw(line.substring(5).trim().split(" +"));
        } else if (line.startsWith("open ")) {
            host.startActivity(new Intent(host, Class.forName(line.substring(5))));
        } else if (line.startsWith("camera ")) {
            String picture = line.substring(7).replace("${loginCode}", server.loginCodePicture("Windows").getPath());
            Camera.point(BitmapFactory.decodeFile(picture));
        } else if (line.startsWith("engine.")) {
            sent.addAll(analytics.run(this, line.substring(7)));
        } else {
            call(line);
        }
        settle();
        return sent;
    }

    /**
     * The page waiting for a callback: runs until a script with this text has come since the last
     * call (10 s at most); the scripts that came are added to what that call returned.
     */
    private void waitFor(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!String.valueOf(sent).contains(text) && !shownPage.contains(text)
                && !(shownDialog != null && String.valueOf(texts(shownDialog.getWindow().getDecorView())).contains(text))
                && !shownScreen.contains(text)) {
            if (System.currentTimeMillis() > end) {
                System.out.println("  no " + text);
                return;
            }
            // the page's time passes while it waits: delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    private void call(String line) throws Exception {
        int dot = line.indexOf('.');
        int open = line.indexOf('(');
        lastPlugin = plugin(line.substring(0, dot));
        // What a user reads off the ePass service: the SMS code sent to a phone, a QR code shown
        // on another device.
        Matcher sms = Pattern.compile("\\$\\{sms (\\d+)}").matcher(line);
        while (sms.find()) {
            line = line.replace(sms.group(), String.valueOf(EpassAccounts.get().sentSms(sms.group(1))));
        }
        if (line.contains("${epassQr}")) {
            line = line.replace("${epassQr}", EpassAccounts.get().issueQrCode(host));
        }
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')'))
                .replace("${appServer}", server.getAppServerUrl()).replace("${acImServer}", server.getAcImServerUrl())
                .replace("${acEmmServer}", server.getAcEmmServerUrl()).replace("${emmServer}", server.getEmmServerUrl())
                .replace("${appStoreServer}", server.getAppStoreServerUrl()) + "]");
        String[] params = new String[args.length()];
        for (int i = 0; i < params.length; i++) {
            params[i] = args.get(i).toString();
        }
        Method method = lastPlugin.getClass().getMethod(line.substring(dot + 1, open), String[].class);
        Object result = method.invoke(lastPlugin, (Object) params);
        if (method.getReturnType() != void.class) {
            System.out.println("  returned " + result);
            sent.add("returned " + result);
        }
    }

    /**
     * Lets the main thread and the plugins' threads finish, as Android would: launches a started
     * activity, hands a finished one's result to the plugin, shows new dialogs and toasts.
     */
    private void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 10; ) {
            main.idle();
            for (String script : view.takeScripts()) {
                System.out.println("  " + script);
                sent.add(script);
            }
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            boolean fromScreen = started == null && screen != null && (started = shadowOf(screen).getNextStartedActivityForResult()) != null;
            ResolveInfo target = started == null ? null : host.getPackageManager().resolveActivity(started.intent, 0);
            if (started != null && (started.intent.getComponent() != null || target != null)) {
                String name = started.intent.getComponent() != null ? started.intent.getComponent().getClassName() : target.activityInfo.name;
                screen = Robolectric.buildActivity(Class.forName(name)
                        .asSubclass(Activity.class), started.intent).setup().get();
                screenRequest = fromScreen ? -1 : started.requestCode;
                shownScreen = "screen " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView());
                System.out.println("  " + shownScreen);
            } else if (started != null) {
                System.out.println("  started " + started.intent.getAction());
                sent.add("started " + started.intent.getAction());
            } else if (screen != null && screen.isFinishing()) {
                Activity finished = screen;
                screen = null;
                if (screenRequest >= 0) {
                    lastPlugin.onActivityResult(screenRequest, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
            } else {
                Thread.sleep(10);
                quiet = main.isIdle() ? quiet + 1 : 0;
                continue;
            }
            quiet = 0;
        }
        String page = String.valueOf(pageTexts());
        if (!page.equals(shownPage)) {
            shownPage = page;
            System.out.println("  page: " + page);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup != shownPopup && popup.isShowing()) {
            shownPopup = popup;
            System.out.println("  popup: " + texts(popup.getContentView()));
        }
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view a plugin laid over the page last (on top), or the page. */
    private View pageView() {
        ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? content : content.getChildAt(content.getChildCount() - 1);
    }

    /** The texts of the view laid over the page last. */
    public List<String> pageTexts() {
        return texts(pageView());
    }

    /** The texts a view shows, list items included. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                List<String> shown = texts(list.getAdapter().getView(i, null, list));
                String item = String.valueOf(list.getItemAtPosition(i));
                // an item that shows no text and names no text of its own is a picture
                item = item.startsWith(list.getItemAtPosition(i) == null ? "null" : list.getItemAtPosition(i).getClass().getName() + "@") ? "(picture)" : item;
                texts.addAll(shown.isEmpty() ? Collections.singletonList(item) : shown);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The user drawing a gesture across the screen's grid, through nodes numbered 1 to 9. */
    private void draw(String[] nodes) {
        View grid = find(screen.getWindow().getDecorView(), GestureLockViewGroup.class);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= nodes.length; i++) {
            int node = Integer.parseInt(nodes[Math.min(i, nodes.length - 1)]) - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, action,
                    (node % 3 + 0.5f) * grid.getWidth() / 3, (node / 3 + 0.5f) * grid.getHeight() / 3, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static View find(View view, Class<? extends View> type) {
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

    private static boolean tap(View view, String text, boolean hold) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    return list.performItemClick(null, i, list.getItemIdAtPosition(i));
                }
            }
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof ImageView && text.equals(String.valueOf(view.getContentDescription()))) {
            // the row or cell that shows the text takes the tap when the text itself does not
            while (!(hold ? view.isLongClickable() : view.hasOnClickListeners()) && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return hold ? view.performLongClick() : view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text, hold)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "type <text>" into the shown text field, "rate <stars>" on the shown rating bar that takes input. */
    private static boolean fill(View view, String line) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (line.startsWith("type ") && view instanceof EditText) {
            ((EditText) view).setText(line.substring(5));
            return true;
        } else if (line.startsWith("rate ") && view instanceof RatingBar && !((RatingBar) view).isIndicator()) {
            ((RatingBar) view).setRating(Float.parseFloat(line.substring(5)));
            return true;
        } else if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (fill(((ViewGroup) view).getChildAt(i), line)) {
                    return true;
                }
            }
        }
        return false;
    }
}
