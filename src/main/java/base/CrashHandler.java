/*
 * Records uncaught exceptions in a dated log file on external storage and then ends the process.
 * init must run first: it stores the context, remembers the previous default handler, installs
 * this one and prunes old crash files. On a crash, uncaughtException calls handleException. That
 * gathers the app version and Build fields into deviceInfo, and saveCrashInfo formats them with
 * the stack trace for writeCrashFile to append to today's file. deleteExpiredFiles pairs
 * CrashFileFilter with deleteFiles, and getBaseName, formatDate and addDays serve that filter.
 */
package base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garvotor.epassbase.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat") public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler instance = new CrashHandler();
    public Context context;

    public Map<String, String> deviceInfo = new HashMap<>();
    public DateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * SimpleDateFormat is not thread-safe, so the static formatDate uses a separate formatter for
     * each thread.
     */
    public static final ThreadLocal<SimpleDateFormat> threadDateFormat = new DateFormatThreadLocal();

    public static CrashHandler getInstance() {
        return instance;
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        }
        return mounted;
    }

    /**
     * Returns true only when one of the steps below throws. A normal save returns false, which
     * lets uncaughtException pass the exception on to the previous handler if there is one.
     */
    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        try {
            LooperThread looperThread = new LooperThread(this);
            looperThread.start();
            // context is set only by init; without it this call throws, and the method returns
            // true.
            collectDeviceInfo(context);
            saveCrashInfo(ex);
            SystemClock.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // When there is no previous handler, or saving failed, the process is killed after a
        // one-second pause and exits with status 1.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            SystemClock.sleep(1000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }


    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Each time the handler is installed, crash files dated five days back or earlier are
        // removed.
        deleteExpiredFiles(5);
    }

    public final String saveCrashInfo(Throwable ex) throws IOException {
        StringBuilder buff = new StringBuilder();
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            // Each entry starts with a CRLF separator, then the time of day, one key=value line
            // per deviceInfo entry, and finally the stack trace.
            buff.append("\r\n");
            buff.append(date).append("\n");
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                buff.append(key).append("=").append(value).append("\n");
            }

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // printStackTrace also prints the chain of causes.
            ex.printStackTrace(printWriter);
            printWriter.flush();
            printWriter.close();
            buff.append(writer.toString());
            return writeCrashFile(buff.toString());
        } catch (Exception e) {
            LogUtil.getInstance().e("an error occured while writing file..." + e);
            buff.append("an error occured while writing file...\r\n");
            writeCrashFile(buff.toString());
        }
        return null;
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = "" + pi.versionName;
                String versionCode = "" + pi.versionCode;
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.getInstance().e("an error occured when collect package info" + e);
        }

        // Reads every static field of Build by reflection. Any field that fails, including one
        // whose value is null, is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                LogUtil.getInstance().e("an error occured when collect crash info" + e);
            }
        }
    }

    public static String getCrashDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;
    }

    public void deleteExpiredFiles(int daysToKeep) {
        String path = getCrashDirectory();
        CrashFileFilter filter = new CrashFileFilter(this, daysToKeep);
        deleteFiles(path, filter);
    }

    /**
     * Matching files in the directory are deleted at once; a path naming a single file is only
     * scheduled for deletion on JVM exit. Subdirectories are never touched.
     */
    public final void deleteFiles(String path, FilenameFilter filter) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.deleteOnExit();
        }
        if (!file.isDirectory()) {
            return;
        }
        File[] files = null;
        if (filter != null) {
            files = file.listFiles(filter);
        } else {
            files = file.listFiles();
        }
        // listFiles gives null when the directory cannot be read, and then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isFile()) {
                child.delete();
            }
        }
    }

    public final String writeCrashFile(String result) throws IOException {
        // The name holds only the day, as crash-yyyy-MM-dd.log. The stream below opens in append
        // mode, so every crash on the same day lands in one file.
        String mday = fileDateFormat.format(new Date());
        String name = "crash-" + mday + ".log";
        //SD卡判断
        if (isExternalStorageMounted()) {
            String path = getCrashDirectory();
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            FileOutputStream trace = new FileOutputStream(path + name, true);
            trace.write(result.getBytes());
            trace.flush();
            trace.close();
        }
        return name;
    }

    /**
     * Strips the directory and the last extension: "dir/crash-x.log" gives "crash-x", and
     * "crash-x" comes back as is. For "a.b/c" the dot lies before the separator, so only "c" is
     * returned. Empty or null names are returned unchanged.
     */
    public static String getBaseName(String name){
        if(TextUtils.isEmpty(name)){
            return name;
        }
        int extPos = name.lastIndexOf(".");
        int sepPos = name.lastIndexOf(File.separator);
        if(sepPos == -1){
            if(extPos != -1){
                return name.substring(0, extPos);
            }else{
                return name;
            }
        }

        if(extPos == -1){
            return name.substring(sepPos + 1);
        }

        if(sepPos < extPos){
            return name.substring(sepPos + 1, extPos);
        }else{
            return name.substring(sepPos + 1);
        }
    }


    public static String formatDate(Date date) {
        return threadDateFormat.get().format(date);
    }

    public static Date addDays(Date date, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over month and year boundaries, and a negative amount moves back in time.
        calendar.add(Calendar.DATE, amount);
        return calendar.getTime();
    }
}
