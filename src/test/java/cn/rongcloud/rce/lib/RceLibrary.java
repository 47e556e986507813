package cn.rongcloud.rce.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rce.RceGlobal;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEConversationObserver;
import cn.rongcloud.rce.lib.custom.appcan.ACRCECustomRobotMsgObserver;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEObserverObject;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEUserActionObserver;
import cn.rongcloud.rce.lib.custom.appcan.task.ACMomentsTask;
import cn.rongcloud.rce.lib.custom.appcan.task.ACPushTask;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.update.UpdateApp;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/**
 * Starts the library the way RceGlobal.init does (its handler, custom tasks registered, then TaskManager.init;
 * the statics of an earlier start and the update check's cached version reset)
 * with the app, AcIm and AcEmm servers on one MockWebServer, which answers by path prefix, or at
 * the addresses given (the replacement servers).
 */
public final class RceLibrary {
    static final String TOKEN = "im-token-u1";
    /** The screens opened since the last start. */
    private static final List<android.app.Activity> OPENED = new ArrayList<>();

    final MockWebServer server;
    /** Path prefix to reply body; the longest matching prefix wins. */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    RceLibrary(Context context) throws Exception {
        server = new MockWebServer();
        replies.put("/api/", "{\"code\":10000,\"result\":{}}");
        replies.put("/api/conversation/", "{\"code\":10000,\"result\":{\"data\":[],\"version\":1}}");
        replies.put("/api/user/login", "{\"code\":10000,\"result\":{\"token\":\"" + TOKEN + "\",\"login_time\":1,\"user_type\":0,"
                + "\"staff\":{\"id\":\"u1\",\"name\":\"王五\",\"user_type\":0}}}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String best = null;
                for (String prefix : replies.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                return best == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "application/json").setBody(replies.get(best));
            }
        });
        server.start();
        IMServer.reset();
        IMServer.registerToken(TOKEN, "u1");
        start(context, server.url("/api").toString(), server.url("/acim").toString(), server.url("/acemm/").toString());
    }

    /** The replacement servers, started afresh (the IM server's memory too). */
    public static ReplacementServer startServers() throws Exception {
        IMServer.reset();
        return ReplacementServer.start();
    }

    /** The app on these servers as it starts: the library, then the app's provider settings. */
    public static RceLibrary startApp(ReplacementServer server) throws Exception {
        RceLibrary library = new RceLibrary(RuntimeEnvironment.getApplication(),
                server.getAppServerUrl(), server.getAcImServerUrl(), server.getAcEmmServerUrl());
        ProviderConfig.init(RuntimeEnvironment.getApplication());
        return library;
    }

    /** The library against servers already running at these addresses. */
    public RceLibrary(Context context, String appServer, String acImServer, String acEmmServer) throws Exception {
        server = null;
        start(context, appServer, acImServer, acEmmServer);
    }

    private void start(Context context, String appServer, String acImServer, String acEmmServer) throws Exception {
        // The work an earlier start left running ends first: its calls are cancelled and answered
        // and its work thread stops, and what they posted to the main looper runs while the earlier
        // start is still in place, so none of it lands on this start's database, not open yet.
        TaskDispatcher earlier = AuthTask.getInstance().taskDispatcher;
        if (earlier != null) {
            Thread work = earlier.getWorkHandler().getLooper().getThread();
            earlier.getWorkHandler().getLooper().quit();
            final List<okhttp3.Dispatcher> calls = new ArrayList<>();
            for (Object helper : new Object[]{earlier.getHttpClientHelper(), earlier.getAcImHttpClientHelper(), earlier.getAcEmmHttpClientHelper()}) {
                okhttp3.Dispatcher dispatcher = dispatcher(helper);
                dispatcher.cancelAll();
                calls.add(dispatcher);
            }
            await(new Callable<Boolean>() {
                public Boolean call() {
                    for (okhttp3.Dispatcher dispatcher : calls) {
                        if (dispatcher.runningCallsCount() > 0) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            work.join(10000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A new process: the windows of an earlier start are gone, and its screens no longer
        // listen on the event bus (a list they still showed would redraw from a database that is
        // closed, or not open yet).
        for (android.app.Activity activity : OPENED) {
            android.view.View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.getViewRootImpl() != null) {
                // The traversal it had asked for went with the earlier main looper's queue.
                Field scheduled = decor.getViewRootImpl().getClass().getDeclaredField("mTraversalScheduled");
                scheduled.setAccessible(true);
                scheduled.set(decor.getViewRootImpl(), false);
                java.lang.reflect.Method die = decor.getViewRootImpl().getClass().getDeclaredMethod("die", boolean.class);
                die.setAccessible(true);
                die.invoke(decor.getViewRootImpl(), true);
            }
        }
        OPENED.clear();
        ((android.app.Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
                OPENED.add(activity);
            }

            public void onActivityStarted(android.app.Activity activity) {
            }

            public void onActivityResumed(android.app.Activity activity) {
            }

            public void onActivityPaused(android.app.Activity activity) {
            }

            public void onActivityStopped(android.app.Activity activity) {
            }

            public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) {
            }

            public void onActivityDestroyed(android.app.Activity activity) {
            }
        });
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            if (subscriber instanceof android.app.Activity || subscriber instanceof android.support.v4.app.Fragment
                    || subscriber instanceof android.view.View) {
                bus.unregister(subscriber);
            }
        }
        Field instance = TaskManager.class.getDeclaredField("sIns");
        instance.setAccessible(true);
        instance.set(null, null);
        Field custom = TaskManager.class.getDeclaredField("customizedTaskList");
        custom.setAccessible(true);
        ((List<?>) custom.get(null)).clear();
        Field version = UpdateApp.class.getDeclaredField("appVersionInfo");
        version.setAccessible(true);
        version.set(null, null);

        if (RceGlobal.applicationHandler == null) {
            RceGlobal.applicationHandler = new Handler(context.getMainLooper());
        }
        TaskManager.registerTask(ACPushTask.getInstance());
        TaskManager.registerTask(ACMomentsTask.getInstance());
        TaskManager.registerTask(LinkTask.getInstance());
        EABConfig config = new EABConfig.Builder()
                .setAppKey("app-key")
                .setAcEmmAppId("emm-app")
                .setAcEmmAppkey("emm-key")
                .setAppServer(appServer)
                .setAcImServer(acImServer)
                .setAcEmmServer(acEmmServer)
                .build();
        ACRCEObserverObject observers = new ACRCEObserverObject();
        observers.setAcRceUserActionObserver(new ACRCEUserActionObserver() {
            public void onEnterUserMoment(StaffInfo staffInfo) {
            }

            public void onMarkContact(String targetId, boolean isMark) {
                events.add("markContact " + isMark);
            }

            public void onMarkGroup(String groupId, boolean isMark) {
            }
        });
        observers.setAcRceConversationObserver(new ACRCEConversationObserver() {
            public void onConversationInfoChanged(Group group, int type) {
            }

            public void onConversationInfoChanged(UserInfo user, int type) {
            }
        });
        observers.setAcrceCustomRobotMsgObserver(new ACRCECustomRobotMsgObserver.SimpleACRCECustomRobotMsgObserver());
        TaskManager.init(context, config, null, observers);
        AuthTask.getInstance().addLoginStateObserver(new AuthTask.LoginStateObserver() {
            public void onConnectSuccess() {
                events.add("connected");
            }

            public void onLoginFailure(RceErrorCode code, LoginInfo info) {
                events.add("loginFailure " + code);
            }

            public void onLoginSuccess() {
                events.add("loggedIn");
            }

            public void onInactive() {
                events.add("inactive");
            }

            public void onReLogin(ITask.ReLoginType type) {
                events.add("reLogin " + type);
            }

            public void onForceOffline(String json) {
                events.add("forceOffline " + json);
            }
        });
    }

    /** Logs u1 in against the mock server and waits until the IM connection stands. */
    void login() throws Exception {
        login("wangwu", "secret");
    }

    public void login(String account, String password) throws Exception {
        events.clear();
        AuthTask.getInstance().login(account, password, LoginStatus.LOGIN_STATUS.online);
        awaitEvent("connected");
    }

    /**
     * Logs out as the app's settings do (the IM connection ends with it), until the server's answer
     * has been handled: that clears the cache and cancels the calls still running, which would
     * cancel a login that came sooner.
     */
    public void logout() throws Exception {
        final okhttp3.Dispatcher calls = dispatcher(AuthTask.getInstance().taskDispatcher.getHttpClientHelper());
        AuthTask.getInstance().logout(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CacheTask.getInstance().getToken() == null && calls.runningCallsCount() == 0;
            }
        });
    }

    /** The call dispatcher of one of the library's HTTP helpers. */
    private static okhttp3.Dispatcher dispatcher(Object helper) throws Exception {
        Field client = helper.getClass().getDeclaredField("okHttpClient");
        client.setAccessible(true);
        return ((okhttp3.OkHttpClient) client.get(helper)).dispatcher();
    }

    /** The app server's session ends for this client: it holds no session cookie any more. */
    public void dropSession() {
        AuthTask.getInstance().taskDispatcher.getHttpClientHelper().clearAllCookie();
    }

    public void awaitEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (String e : new ArrayList<>(events)) {
                    if (e.startsWith(event)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Runs the main looper until done holds (HTTP and database work reply on other threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    void shutdown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }
}
