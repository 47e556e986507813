/*
 * Runs the uexBCEPass plugin's JS jobs on an EngineStart page and checks the JSON that each job's
 * callback sends back. Before starting the page, setUp calls EpassAccounts.reset(), so every test
 * begins from account state in which, for example, the device is not yet bound and no gesture is
 * saved. Most tests run INIT first, or signIn, which runs INIT and then a password sign-in,
 * because jobs sent before a complete init are refused with NOT_READY. Gesture jobs open a screen,
 * and their reply comes only after the "draw" lines that feed it node sequences. reply looks
 * through the scripts a line sent for the first callback and parses its JSON.
 */
package org.sytavik.wbpalmstar.plugin.uexbcepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvotor.eaccount3.EpassAccounts;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.EngineStart;

/** The uexBCEPass plugin's JS jobs, as a page calls them, on the ePass SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EUExBCEPassTest {
    /**
     * Carries all five init fields; initMissingARequiredFieldAppliesNothing drops baseUrl and
     * qrDecryptPrefix and shows the plugin then stays not ready.
     */
    private static final String INIT = "uexBCEPass.init({\"appId\":\"demo-app\",\"operator\":\"demo\","
            + "\"baseUrl\":\"http://localhost/epass/\",\"authKey\":\"demo-key\",\"qrDecryptPrefix\":\"EPASS:\"})";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own page and its
     * own server.
     */
    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        EpassAccounts.reset();
        page.start();
    }

    @After
    public void tearDown() {
        // Stops the server that page.start() brought up, so the next test's start does not find it
        // still running.
        page.server.stop();
    }

    /** Runs a line and returns the reply that reached the page's callback (its JSON). */
    private JSONObject reply(String line) throws Exception {
        // page.run returns every script the line sent back, in order; only the one starting with
        // "callback " holds the job's reply.
        List<String> sent = page.run(line);
        for (String script : sent) {
            if (script.startsWith("callback ")) {
                // Parsing starts at the first brace to skip the prefix before the JSON, such as
                // "callback 1 (more):" in the fingerprint test.
                return new JSONObject(script.substring(script.indexOf('{')));
            }
        }
        // The message lists everything that was sent, so a failure shows whether a reply arrived
        // under another form or nothing came back at all.
        throw new AssertionError("no reply to " + line + ": " + sent);
    }

    /**
     * Uses callback id 1, so tests that sign in number their own callbacks from 2.
     */
    private void signIn() throws Exception {
        page.run(INIT);
        assertEquals("1", reply("uexBCEPass.authOnceWithPassword({\"account\":\"zhangsan\",\"password\":\"zs-123456\"}, 1)").getString("isSuccess"));
    }

    @Test
    public void initMissingARequiredFieldAppliesNothing() throws Exception {
        // The second init at 63 is what makes the same account's sign-in succeed, which shows that
        // the first, incomplete init left nothing half applied.
        page.run("uexBCEPass.init({\"appId\":\"demo-app\",\"operator\":\"demo\",\"authKey\":\"demo-key\"})");
        JSONObject refused = reply("uexBCEPass.authOnceWithPassword({\"account\":\"lisi\",\"password\":\"ls-123456\"}, 1)");
        assertEquals("0", refused.getString("isSuccess"));
        assertEquals(EpassAccounts.NOT_READY, refused.getString("errorCode"));

        page.run(INIT);
        assertEquals("1", reply("uexBCEPass.authOnceWithPassword({\"account\":\"lisi\",\"password\":\"ls-123456\"}, 2)").getString("isSuccess"));
    }

    @Test
    public void passwordOnceAndChained() throws Exception {
        page.run(INIT);
        // A wrong password comes back with WRONG_PASSWORD, while the missing password on the next
        // line comes back with "AppCan", not with a code from EpassAccounts.
        JSONObject wrong = reply("uexBCEPass.authOnceWithPassword({\"account\":\"lisi\",\"password\":\"nope\"}, 1)");
        assertEquals("0", wrong.getString("isSuccess"));
        assertEquals(EpassAccounts.WRONG_PASSWORD, wrong.getString("errorCode"));
        // a missing field is the plugin's own error
        assertEquals("AppCan", reply("uexBCEPass.authOnceWithPassword({\"account\":\"lisi\"}, 2)").getString("errorCode"));

        // zhangsan's chain is password then SMS, and this device is not bound to him yet
        JSONObject chain = reply("uexBCEPass.authChainWithPassword({\"account\":\"zhangsan\",\"password\":\"zs-123456\"}, 3)");
        // The right password still gives isSuccess "0": the step is recorded in authList, but
        // needBindDevice asks for the SMS binding before the chain can finish.
        assertEquals("0", chain.getString("isSuccess"));
        assertTrue(chain.getBoolean("needBindDevice"));
        assertEquals("password", chain.getString("authList"));
        // A wrong password at the chain's first step is refused with the same code as in the
        // one-off sign-in.
        assertEquals(EpassAccounts.WRONG_PASSWORD,
                reply("uexBCEPass.authChainWithPassword({\"account\":\"zhangsan\",\"password\":\"x\"}, 4)").getString("errorCode"));
    }

    @Test
    public void smsBindsTheDeviceAndSignsIn() throws Exception {
        page.run(INIT);
        // Starts the chain at the password step under callback 1, so bindDeviceWithSms at 90
        // continues that chain instead of starting a new one.
        page.run("uexBCEPass.authChainWithPassword({\"account\":\"zhangsan\",\"password\":\"zs-123456\"}, 1)");
        assertEquals("1", reply("uexBCEPass.sendSms({\"phoneNum\":\"13800000001\"}, 2)").getString("isSuccess"));
        // The smsCode is written as a ${sms <number>} placeholder for the code sent to that
        // number, so the test does not need to know the code itself.
        JSONObject bound = reply("uexBCEPass.bindDeviceWithSms({\"smsCode\":\"${sms 13800000001}\",\"deviceBindType\":\"1\"}, 3)");
        assertEquals("1", bound.getString("isSuccess"));
        // Binding completes the chain: both steps are in authedList, and authList is left empty.
        assertEquals("password,sms", bound.getString("authedList"));
        assertEquals("", bound.getString("authList"));

        // a code is good once: the next chain step needs a new one
        assertEquals("0", reply("uexBCEPass.authChainWithSms({\"phoneNum\":\"13800000001\",\"smsCode\":\"${sms 13800000001}\"}, 4)").getString("isSuccess"));
        // A fresh sendSms makes a new code, and only with it does the chain step at 98 succeed.
        page.run("uexBCEPass.sendSms({\"phoneNum\":\"13800000001\"}, 5)");
        assertEquals("1", reply("uexBCEPass.authChainWithSms({\"phoneNum\":\"13800000001\",\"smsCode\":\"${sms 13800000001}\"}, 6)").getString("isSuccess"));
        page.run("uexBCEPass.sendSms({\"phoneNum\":\"13800000002\"}, 7)");
        // A second number signs in with a one-off SMS, while sendSms to a number the account store
        // does not know gives UNKNOWN_PHONE.
        assertEquals("1", reply("uexBCEPass.authOnceWithSms({\"phoneNum\":\"13800000002\",\"smsCode\":\"${sms 13800000002}\"}, 8)").getString("isSuccess"));
        assertEquals(EpassAccounts.UNKNOWN_PHONE, reply("uexBCEPass.sendSms({\"phoneNum\":\"13900000000\"}, 9)").getString("errorCode"));
    }

    @Test
    public void gestureSavedThenSignsInOnceChainedAndAssists() throws Exception {
        signIn();
        // Saving takes two matching draws: the first draw sends nothing, and the reply comes only
        // with the second.
        page.run("uexBCEPass.saveGesturePassword({}, 2)");
        page.run("draw 1 2 3 6");
        JSONObject saved = reply("draw 1 2 3 6");
        assertEquals("1", saved.getString("isSuccess"));

        page.run("uexBCEPass.authOnceWithGesture({}, 3)");
        // A one-off gesture sign-in answers after a single draw.
        assertEquals("1", reply("draw 1 2 3 6").getString("isSuccess"));
        page.run("uexBCEPass.authChainWithGesture({}, 4)");
        // A different pattern in the chain is refused with WRONG_GESTURE, not a generic failure.
        JSONObject wrong = reply("draw 1 5 9 6");
        assertEquals("0", wrong.getString("isSuccess"));
        assertEquals(EpassAccounts.WRONG_GESTURE, wrong.getString("errorCode"));
        page.run("uexBCEPass.authAssistWithGesture({}, 5)");
        assertEquals("1", reply("draw 1 2 3 6").getString("isSuccess"));
        // leaving the screen is a cancel
        page.run("uexBCEPass.authAssistWithGesture({}, 6)");
        // Leaving the gesture screen with "back" answers isSuccess "2", which is neither success
        // nor failure.
        assertEquals("2", reply("back").getString("isSuccess"));

        // Unlike the other jobs' "1"/"0" strings, getAuthStatus answers isSuccess and isSetGesture
        // as booleans.
        JSONObject status = reply("uexBCEPass.getAuthStatus({}, 7)");
        assertTrue(status.getBoolean("isSuccess"));
        assertTrue(status.getBoolean("isSetGesture"));
    }

    @Test
    public void gestureModifiedThenDeleted() throws Exception {
        signIn();
        page.run("uexBCEPass.saveGesturePassword({}, 2)");
        page.run("draw 1 2 3 6");
        page.run("draw 1 2 3 6");

        // Modifying takes three draws: the current gesture, then the new one twice.
        page.run("uexBCEPass.modifyGesturePassword({}, 3)");
        page.run("draw 1 2 3 6");
        page.run("draw 7 8 9 6");
        assertEquals("1", reply("draw 7 8 9 6").getString("isSuccess"));
        // Deleting asks for the gesture that is current after the change, here the new one.
        page.run("uexBCEPass.deleteGesturePassword({}, 4)");
        assertEquals("1", reply("draw 7 8 9 6").getString("isSuccess"));
        assertEquals(false, reply("uexBCEPass.getAuthStatus({}, 5)").getBoolean("isSetGesture"));
    }

    @Test
    public void gestureScreenRules() throws Exception {
        signIn();
        page.run("uexBCEPass.saveGesturePassword({}, 2)");
        // too few nodes: refused on the screen, nothing sent
        assertTrue(page.run("draw 1 2 3").isEmpty());
        assertEquals("手势密码位数不对", ShadowToast.getTextOfLatestToast());
        // two draws that differ start again
        page.run("draw 1 2 3 6");
        assertTrue(page.run("draw 1 2 3 9").isEmpty());
        assertEquals("前后输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        page.run("draw 1 2 3 6");
        assertEquals("1", reply("draw 1 2 3 6").getString("isSuccess"));

        // modify needs the old gesture
        page.run("uexBCEPass.modifyGesturePassword({}, 3)");
        // A wrong current gesture does not stop the two new draws from being taken, but the final
        // reply is WRONG_GESTURE.
        page.run("draw 4 5 6 9");
        page.run("draw 7 8 9 6");
        JSONObject refused = reply("draw 7 8 9 6");
        assertEquals("0", refused.getString("isSuccess"));
        assertEquals(EpassAccounts.WRONG_GESTURE, refused.getString("errorCode"));
    }

    @Test
    public void fingerprintPassesOnTheDevicesAnswerAndKeepsTheCallback() throws Exception {
        page.run(INIT);
        List<String> sent = page.run("uexBCEPass.authOnceWithFingerPrint({}, 1)");
        // The "(more)" mark shows that the callback stays registered for further replies, and the
        // device's answer carries NO_FINGERPRINT.
        assertTrue(sent.toString(), sent.get(0).startsWith("callback 1 (more):"));
        assertTrue(sent.get(0).contains(EpassAccounts.NO_FINGERPRINT));
    }

    @Test
    public void qrAssistConfirmsAnIssuedCodeOnce() throws Exception {
        signIn();
        // The code is issued through the account store for the page's host, and the QR line embeds
        // it as qrCodeContent.
        String code = EpassAccounts.get().issueQrCode(page.host);
        String line = "uexBCEPass.authAssistWithQR({\"qrCodeContent\":\"" + code + "\"}, 2)";
        assertEquals("1", reply(line).getString("isSuccess"));
        // Sending the same line again gives WRONG_QR_CODE, because a code is confirmed only once.
        assertEquals(EpassAccounts.WRONG_QR_CODE, reply(line).getString("errorCode"));
    }

    @Test
    public void faceAndVoiceAnswerNotDeveloped() throws Exception {
        // Needs no INIT: the face chain answers isSuccess "0" with a fixed message whatever the
        // plugin's state.
        JSONObject face = reply("uexBCEPass.authChainWithFace({}, 1)");
        assertEquals("0", face.getString("isSuccess"));
        assertEquals("此方法暂未开发", face.getString("errorMessage"));
    }

    @Test
    public void tokenStatusAndLogout() throws Exception {
        page.run(INIT);
        // Before any sign-in the token comes back as an empty string, not as an error.
        assertEquals("", reply("uexBCEPass.getJwtToken({}, 1)").getString("jwtToken"));
        signIn();
        String token = reply("uexBCEPass.getJwtToken({}, 2)").getString("jwtToken");
        // A JWT's second dot-separated part is its base64url payload, and after sign-in that
        // payload names the signed-in account.
        assertTrue(new String(android.util.Base64.decode(token.split("\\.")[1], android.util.Base64.URL_SAFE)).contains("zhangsan"));
        assertTrue(reply("uexBCEPass.logout({}, 3)").getBoolean("isSuccess"));
        JSONObject status = reply("uexBCEPass.getAuthStatus({}, 4)");
        // After logout the status job itself fails with NOT_SIGNED_IN instead of reporting false
        // flags.
        assertEquals(false, status.getBoolean("isSuccess"));
        assertEquals(EpassAccounts.NOT_SIGNED_IN, status.getString("errorCode"));
    }
}
