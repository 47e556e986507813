/*
 * Runs the uexXYLink plugin through an engine harness that executes a page script line and
 * returns, in order, each message the plugin sent back. Each test starts the engine afresh.
 * Expected output is built by result(), so every check compares the whole ordered list. The calls
 * depend on each other: login needs setServerConfig first, and makeCall needs a login, which
 * setServerAndLogIn supplies.
 */
package com.gartalix.appcan.plugin.uexxylink;

import com.xylink.sdk.sample.XyCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import start.EngineStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EUExXYLinkTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own engine.
     */
    private final EngineStart engine = new EngineStart();

    @Before
    public void start() throws Exception {
        // run() is only called after this, so every test sees a started engine.
        engine.start();
    }

    /** What the plugin sends for one result: to the callback id, then to the global function. */
    private static List<String> result(int callbackId, String function, int status) {
        // The order of the pair matters because List equality compares position. For example,
        // result(2, "cbLogin", -1) gives "callback 2: {"status":-1}" followed by
        // "javascript:if(uexXYLink.cbLogin){uexXYLink.cbLogin({"status":-1});}".
        String json = "{\"status\":" + status + "}";
        return Arrays.asList("callback " + callbackId + ": " + json,
                "javascript:if(uexXYLink." + function + "){uexXYLink." + function + "(" + json + ");}");
    }

    private List<String> setServerAndLogIn() throws Exception {
        // The config reply is dropped. Only the login line's output is returned for the caller to
        // check.
        engine.run("uexXYLink.setServerConfig({\"extId\":\"e1\",\"debugMode\":false,\"privateHost\":\"\"}, 1)");
        return engine.run("uexXYLink.login({\"loginType\":\"1\",\"displayName\":\"Ann\",\"userId\":\"ann\"}, 2)");
    }

    @Test
    public void setServer() throws Exception {
        assertEquals(result(1, "cbSetServerConfig", 0), engine.run("uexXYLink.setServerConfig({\"extId\":\"e1\"}, 1)"));
    }

    @Test
    public void logIn() throws Exception {
        assertEquals(result(2, "cbLogin", 0), setServerAndLogIn());
    }

    @Test
    public void logInWithMalformedParameterFails() throws Exception {
        engine.run("uexXYLink.setServerConfig({\"extId\":\"e1\"}, 1)");
        // The argument is a truncated string rather than JSON, so the login callback and cbLogin
        // both get status -1.
        assertEquals(result(2, "cbLogin", -1), engine.run("uexXYLink.login(\"{loginType\", 2)"));
    }

    @Test
    public void showAlert() throws Exception {
        engine.run("uexXYLink.alert({\"alertStr\":\"Meeting at ten\"})");
        assertEquals("Meeting at ten", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void makeCallOpensTheCallScreen() throws Exception {
        setServerAndLogIn();
        assertEquals(result(3, "cbMakeCall", 0), engine.run("uexXYLink.makeCall({\"callNumber\":\"9001\",\"callPass\":\"\"}, 3)"));
        // engine.screen holds the screen last started, so a successful call must have opened
        // XyCallActivity.
        assertTrue(engine.screen instanceof XyCallActivity);
        assertEquals("9001", engine.screen.getIntent().getStringExtra("number"));
    }

    @Test
    public void makeCallBeforeLogInFails() throws Exception {
        engine.run("uexXYLink.setServerConfig({\"extId\":\"e1\"}, 1)");
        assertEquals(result(3, "cbMakeCall", -1), engine.run("uexXYLink.makeCall({\"callNumber\":\"9001\"}, 3)"));
        // Without a login the failing call starts no screen at all.
        assertNull(engine.screen);
    }
}
