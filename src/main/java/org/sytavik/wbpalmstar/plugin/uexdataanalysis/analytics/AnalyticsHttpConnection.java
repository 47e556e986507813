package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.certificates.Http;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

/**
 * The upload of a report to the analytics host: POST {host}/report with the report's JSON; the
 * host answers {"status":"success"} when it took it. An https host gets the app's client
 * certificate when the app status asks for one.
 */
public class AnalyticsHttpConnection {
	private static final String ASSET = "file:///android_asset/";
	private static boolean sCertificate;
	private static String sPassword;
	private static String sPath;

	public static void setCertificate(boolean isCertificate, String psw, String path, Context context) {
		sCertificate = isCertificate;
		sPassword = psw;
		sPath = path;
		if (isCertificate && path != null && path.startsWith(ASSET)) {
			// a certificate among the assets is copied out, to be read as a file
			try {
				File copy = new File(context.getCacheDir(), "analyticsCertificate.p12");
				InputStream in = context.getAssets().open(path.substring(ASSET.length()));
				try {
					OutputStream out = new FileOutputStream(copy);
					try {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				sPath = copy.getPath();
			} catch (Exception e) {
				LogUtils.oe("setCertificate", e);
			}
		}
	}

	/** Sends one report; true when the host took it. */
	public static boolean upload(String host, JSONObject report) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(host + "/report");
			if ("https".equals(url.getProtocol())) {
				connection = sCertificate ? Http.getHttpsURLConnectionWithCert(url, sPassword, sPath, null)
						: Http.getHttpsURLConnection(url);
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(report.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.o("upload: HTTP " + connection.getResponseCode());
				return false;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return "success".equals(new JSONObject(body.toString("UTF-8")).optString("status"));
		} catch (Exception e) {
			LogUtils.oe("upload", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
