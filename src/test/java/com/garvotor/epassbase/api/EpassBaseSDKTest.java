/*
 * Checks EpassBaseSDK's stored settings against the test application context. Values given through
 * set* after init are kept, and later set* calls are ignored. The update* calls overwrite. Bad
 * input throws NullPointerException, and init empties the stored session. The default
 * uncaught-exception handler is captured when the test instance is built and put back after each
 * test.
 */
package com.garvotor.epassbase.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpassBaseSDKTest {
    /**
     * This is read when the instance is constructed, before any test calls init, so it is the
     * handler that was in place before the SDK changed it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler); // init installs its crash handler
    }

    @Test
    public void keepsTheFirstSettingsAndUpdatesOverwrite() {
        Context context = RuntimeEnvironment.getApplication();
        EpassBaseSDK sdk = EpassBaseSDK.Builder().init(context)
                .setBaseUrl("http://localhost:8080/").setAuthKey("a1").setOtpStep(60)
                .setHttpRequestTimeOut(9L).isSign(true).setAuthType("gesture");

        // None of these second values take effect: the assertions below still read a1, 60 and the
        // first URL, and signing stays on.
        sdk.setBaseUrl("http://other/").setAuthKey("a2").setOtpStep(90).isSign(false);

        assertEquals("http://localhost:8080/", sdk.getBaseUrl(context));
        assertEquals("a1", sdk.getAuthKey(context));
        assertEquals(60, sdk.getOtpStep(context));
        assertEquals(Long.valueOf(9L), sdk.getRequestTimeOut(context));
        assertTrue(sdk.getSignStatus(context));
        // With auth type "gesture", an empty user id reports a gesture password as set, while "u1"
        // reports none.
        assertTrue(sdk.isSetLocalGesturePassword(context, ""));
        assertFalse(sdk.isSetLocalGesturePassword(context, "u1"));

        // Unlike the set* calls above, update* replaces the stored value.
        sdk.updateBaseUrl("http://other/");
        sdk.updateOtpStep(90);
        assertEquals("http://other/", sdk.getBaseUrl(context));
        assertEquals(90, sdk.getOtpStep(context));
        // No countdown was set in this test, so 5 is the value read back by default.
        assertEquals(5, sdk.getAudioCountDownTime(context));
    }

    @Test
    public void rejectsEmptyKeysAndOutOfRangeCountdown() {
        EpassBaseSDK sdk = EpassBaseSDK.Builder().init(RuntimeEnvironment.getApplication());
        try {
            // An empty operator key is refused with NullPointerException rather than stored.
            sdk.setOperator("");
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // 21 is rejected, while 20 is accepted below, so 20 is the highest countdown allowed.
            sdk.setAudioAuthTime(21);
            fail();
        } catch (NullPointerException expected) {
        }
        sdk.setAudioAuthTime(20);
        assertEquals(20, sdk.getAudioCountDownTime(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void initClearsTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        // A session is stored under this key before init runs. Reading "" afterwards shows that
        // init cleared it.
        com.garvotor.epassbase.sp.SPUtils.put(context, "bambooclound_request_ep_session", "s-1");
        EpassBaseSDK sdk = EpassBaseSDK.Builder().init(context);
        assertEquals("", sdk.getSession(context));
    }
}
