/*
 * Runs EpassBaseSDK's Retrofit client under Robolectric against a MockWebServer and checks what
 * reaches the wire. setUp configures the SDK with operator, keys and app id, with signing and
 * session checking on. Each test enqueues one reply, calls the echo interface and inspects the
 * recorded request, and tearDown puts back the process-wide state that setUp changed.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.util.auth.V2SignUtil;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    interface EchoApi {
        @POST("auth/check")
        Observable<Map<String, Object>> check(@Body Map<String, Object> body);
    }

    private final MockWebServer server = new MockWebServer();
    private Context context;
    /**
     * Read when the test instance is built, before setUp runs init, so it holds the default
     * handler from before the SDK was set up.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        // Later calls to Builder() in the tests expect these settings, so the tests rely on them
        // persisting between calls. Because setUp runs before each test, it also turns signing and
        // session checking back on after the second test switches them off.
        EpassBaseSDK.Builder().init(context).setBaseUrl(server.url("/").toString())
                .setOperator("op1").setAuthKey("auth-key").setSign("sign-key").setAppID("app9")
                .isSign(true).isCheckSession(true);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(handler); // EpassBaseSDK.init installs its crash handler
        server.shutdown();
    }

    @Test
    public void signedClientSendsHeadersAndBodyAndReadsReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        EchoApi api = EpassBaseSDK.Builder().getAPi(context, EchoApi.class);

        Map<String, Object> reply = api.check(Collections.<String, Object>singletonMap("user", "zhang")).blockingFirst();

        assertEquals("ok", reply.get("msg"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/auth/check", request.getPath());
        String body = request.getBody().readUtf8();
        assertEquals("{\"user\":\"zhang\"}", body);
        assertEquals("op1", request.getHeader("operator"));
        String random = request.getHeader("randomstr");
        assertTrue(random.matches("\\d{8}"));
        String timestamp = request.getHeader("timestamp");
        assertTrue(timestamp.matches("\\d{14}"));
        // The expected value is recomputed from the operator, auth key, timestamp and random
        // string the request itself carried, so the test checks that they agree rather than
        // comparing against a fixed value.
        assertEquals(V2SignUtil.encode("op1", "auth-key", Long.valueOf(timestamp), random), request.getHeader("encode"));
        assertEquals(V2SignUtil.bodySign("sign-key", body), request.getHeader("sign"));
        assertEquals("app9", request.getHeader("appId"));
        // Checks that the header is sent and empty; an absent header reads as null and fails this
        // assertion.
        assertEquals("", request.getHeader("jwt"));
    }

    @Test
    public void unsignedClientSendsNoSignAndNoSession() throws Exception {
        EpassBaseSDK.Builder().updateIsSign(false);
        EpassBaseSDK.Builder().updateIsCheckSession(false);
        server.enqueue(new MockResponse().setBody("{}"));

        EpassBaseSDK.Builder().<EchoApi>getAPi(context, EchoApi.class)
                .check(Collections.<String, Object>emptyMap()).blockingFirst();

        RecordedRequest request = server.takeRequest();
        // With both flags off, neither sign nor appId is sent, while operator still is.
        assertNull(request.getHeader("sign"));
        assertNull(request.getHeader("appId"));
        assertEquals("op1", request.getHeader("operator"));
    }
}
