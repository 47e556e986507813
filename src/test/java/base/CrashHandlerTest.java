/*
 * Tests CrashHandler under Robolectric. Handling an exception must write a dated log holding the
 * trace, its cause and version info, then pass the same exception to the default handler in place
 * at init. Separately, init must delete logs dated more than five days back. Each test saves the
 * process-wide default handler and restores it in finally.
 */
package base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void writesCrashLogAndHandsOnToThePreviousHandler() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A one-element array lets the anonymous handler record what it receives, since it cannot
        // assign to a local variable.
        final Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init so that it is the handler in place when init runs, which the
        // assertSame below relies on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
            }
        });
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            IllegalStateException crash = new IllegalStateException("boom", new RuntimeException("root cause"));

            // Called directly rather than by throwing, so the test thread keeps running and the
            // recording handler only stores the exception.
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

            File log = new File(CrashHandler.getCrashDirectory(),
                    "crash-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
            String text = new String(Files.readAllBytes(log.toPath()), Charset.forName("UTF-8"));
            assertTrue(text.contains("java.lang.IllegalStateException: boom"));
            assertTrue(text.contains("root cause"));
            assertTrue(text.contains("versionName="));
            assertSame(crash, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void initRemovesCrashLogsOlderThanFiveDays() throws Exception {
        File dir = new File(CrashHandler.getCrashDirectory());
        dir.mkdirs();
        // The first name's date is far more than five days back and the second's is today, so init
        // must delete only the first.
        File old = new File(dir, "crash-2000-01-01.log");
        File today = new File(dir, "crash-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        Files.write(old.toPath(), "old".getBytes(Charset.forName("UTF-8")));
        Files.write(today.toPath(), "new".getBytes(Charset.forName("UTF-8")));
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

            assertFalse(old.exists());
            assertTrue(today.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
