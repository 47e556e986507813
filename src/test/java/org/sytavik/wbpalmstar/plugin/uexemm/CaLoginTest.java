/*
 * Checks the certificate login of the uexEMM plugin. Before the page starts, setUp clears the
 * plugin's singletons and statics by reflection, so no EMM state from another test remains. The
 * test sets the host, initializes, runs a start report with a tenant and waits for it to complete,
 * then logs in with certificate options. That login shows a dialog; the test types the check code
 * into its field and taps its button. Finally it reads the quoted JSON of cbLogin and expects
 * status "ok".
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;

import start.EngineStart;

/** The CA login: the user's certificate comes with the check code the user types, then the login goes on. */
@RunWith(RobolectricTestRunner.class)
public class CaLoginTest {

    private final EngineStart page = new EngineStart();

    @Before
    public void setUp() throws Exception {
        // a new process: the plugin's singletons and statics start empty
        set(EMMAgent.getInstance(), EMMAgent.class, "mEMM", null);
        set(null, EMMAgent.class, "mEmmConfig", null);
        set(null, EMMAgent.class, "mStartResultListener", null);
        set(null, EUExEMM.class, "isEMMInit", false);
        set(null, EMMThread.class, "urlHasInit", false);
        page.start();
    }

    @After
    public void tearDown() {
        page.server.stop();
    }

    /**
     * target is null for static fields; setAccessible lets the private ones be written.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void certificateIsDownloadedWithTheCheckCodeAndTheLoginGoesOn() throws Exception {
        page.run("uexEMM.setEMMHost({\"EMMHost\":\"${emmServer}\"})");
        page.run("uexEMM.initEMM()");
        page.run("uexEMM.widgetStartReport({\"tenantAccount\":\"yunfan\"})");
        // The login must wait until the start report's callback has reached the page.
        page.run("wait onStartReportComplete");
        page.run("uexEMM.login({\"loginName\":\"zhangsan\",\"domainName\":\"zhangsan\",\"password\":\"zs-123456\"},"
                + " {\"isCertificate\":true,\"certPwd\":\"ca-pass\",\"caurl\":\"${emmServer}\"})");
        // The certificate login stops at this dialog until a check code is entered and confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_check_code_et"))).setText("ca-7788");
        page.run("tap 确定");
        // Waits for cbLogin and takes the last script sent, which is the login's answer.
        List<String> sent = page.run("wait uexEMM.cbLogin(");
        String last = sent.get(sent.size() - 1);
        // The callback's data sits between its first and last single quotes.
        JSONObject result = new JSONObject(last.substring(last.indexOf('\'') + 1, last.lastIndexOf('\'')));
        assertEquals("ok", result.getString("status"));
    }
}
