/*
 * Builds the process-wide TaskManager. It starts a background HandlerThread, a main-looper handler
 * and a single-thread executor, creates three HTTP helpers that share one RceInterceptor, and
 * wires a TaskDispatcher to all of them. It then sets up several utility singletons, registers the
 * built-in tasks followed by any custom ones, and finally starts a feature config sync. Custom
 * tasks must be registered before init, and every init call replaces the instance and starts new
 * threads.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEObserverObject;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.custom.appcan.net.AcImHttpClientHelper;
import cn.rongcloud.rce.lib.custom.appcan.task.ACServiceTask;
import cn.rongcloud.rce.lib.db.DbHelperCallback;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import cn.rongcloud.rce.stetho.StethoConfig;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static final String TAG = TaskManager.class.getSimpleName();

    private Handler bgHandler;
    private Handler uiHandler;
    private ExecutorService executorService;
    private TaskDispatcher dispatcher;
    /**
     * Null until an init overload runs; each later init overwrites it.
     */
    private static TaskManager sIns;
    /**
     * Static, so it outlives instances; only the constructor reads it, passing each entry to the
     * dispatcher.
     */
    private static List<ITask> customizedTaskList = new ArrayList<>();

    public static void init(Context context, EABConfig config, DbHelperCallback dbHelperCallback,
                            ACRCEObserverObject acRceObserver) {
        sIns = new TaskManager(context, config, dbHelperCallback, acRceObserver);
    }

    /**
     * Same as the four-argument form, with a null observer.
     */
    public static void init(Context context, EABConfig config, DbHelperCallback dbHelperCallback) {
        sIns = new TaskManager(context, config, dbHelperCallback, null);
    }

    /**
     * Same as the four-argument form, with a null DbHelperCallback and a null observer.
     */
    public static void init(Context context, EABConfig config) {
        sIns = new TaskManager(context, config, null, null);
    }

    private TaskManager(Context context, EABConfig config, DbHelperCallback dbHelperCallback,
                        ACRCEObserverObject acRceObserver) {
        HandlerThread backgroundThread = new HandlerThread(TAG);
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        backgroundThread.start();
        bgHandler = new Handler(backgroundThread.getLooper());
        uiHandler = new Handler(context.getMainLooper());
        // Work given to getAsyncExecutor runs one job at a time, in the order it was submitted.
        executorService = Executors.newSingleThreadExecutor();

        RceInterceptor rceInterceptor = new RceInterceptor();
        HttpClientHelper httpClientHelper = new HttpClientHelper(context, config.getAppServer(), rceInterceptor);
        AcImHttpClientHelper acImHttpClientHelper = new AcImHttpClientHelper(context, config.getAcImServer(), rceInterceptor);
        AcEmmHttpClientHelper acEmmHttpClientHelper = new AcEmmHttpClientHelper(context, config.getAcEmmServer(), rceInterceptor);
        dispatcher = new TaskDispatcher(context, config, httpClientHelper, acImHttpClientHelper,
                acEmmHttpClientHelper, bgHandler, uiHandler, dbHelperCallback, acRceObserver);
        // All three helpers share this interceptor, and it receives the dispatcher only now,
        // because the dispatcher needs the helpers before it can be built.
        rceInterceptor.setDispatcher(dispatcher);
        StethoConfig.init(context);
        PortraitUtils.init(context);
        SearchUtils.init(context);
        FeatureConfigManager.init(context, httpClientHelper, dispatcher);
        DefaultPortraitGenerate.init(context);
        // The image loader's downloader is replaced only when the config supplies one.
        if (config.getImageDownloader() != null) {
            RongContext.setImageLoaderDownloader(config.getImageDownloader());
        }

        // This order becomes the order of the dispatcher's broadcasts, with custom tasks last.
        dispatcher.init(IMTask.getInstance());
        dispatcher.init(AuthTask.getInstance());
        dispatcher.init(UserTask.getInstance());
        dispatcher.init(EMMTask.getInstance());
        dispatcher.init(ACServiceTask.getInstance());
        dispatcher.init(GroupTask.getInstance());
        dispatcher.init(OrganizationTask.getInstance());
        dispatcher.init(CompanyTask.getInstance());
        dispatcher.init(CacheTask.getInstance());
        dispatcher.init(ThemeTask.getInstance());
        dispatcher.init(ConversationTask.getInstance());
        dispatcher.init(PresenceTask.getInstance());
        dispatcher.init(FriendTask.getInstance());
        dispatcher.init(QRCodeTask.getInstance());
        dispatcher.init(PinTask.getInstance());
        dispatcher.init(SettingTask.getInstance());
        dispatcher.init(DevicesManagerTask.getInstance());
        dispatcher.init(PublicServiceTask.getInstance());
        if (customizedTaskList.size() > 0) {
            for (ITask task : customizedTaskList) {
                dispatcher.init(task);
            }
        }
        // Started last, after every task has been registered with the dispatcher.
        FeatureConfigManager.getInstance().syncConfigFromServer();
    }

    private TaskManager(Context context, EABConfig config, DbHelperCallback dbHelperCallback) {
        this(context, config, dbHelperCallback, null);
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * 获取 TaskManager 的静态实例，有效使用前提是已调用 {@link #init(Context, EABConfig)}，
     * 未初始化时返回 null
     *
     * @return TaskManager 单例
     */
    public static TaskManager getInstance() {
        return sIns;
    }

    /**
     * 注册自定义的 Task，这些 Task 需要继承 {@link ITask}，如果需要添加自定义 Task, 必须在 {@link #init(Context, EABConfig)}
     * 之前完成相关调用
     *
     * @param task 自定义 Task
     */
    public static void registerTask(ITask task) {
        // Once any init has run, this throws. Tasks added later would never reach the dispatcher,
        // since the list is read only during construction.
        if (sIns != null) {
            throw new ExceptionInInitializerError("registerTask should be called before TaskManager.init()");
        }
        customizedTaskList.add(task);
    }

    /**
     * This handler runs posts on the HandlerThread started in the constructor, and it is the same
     * handler the dispatcher gives tasks as their work handler.
     */
    public Handler getBackgroundHandler() {
        return bgHandler;
    }

    public ExecutorService getAsyncExecutor() {
        return executorService;
    }

    private TaskManager() {
    }
}
