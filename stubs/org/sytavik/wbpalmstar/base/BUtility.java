package org.sytavik.wbpalmstar.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the hybrid engine's file and path helpers (the engine is not in the tree). */
public class BUtility {

    public static byte[] transStreamToBytes(InputStream in, int sizeHint) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 32));
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /** Hands the package file to the system installer. */
    public static void internalInstallApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads a value from a config XML: the attribute {@code name} of the first element called
     * {@code root} or {@code tag}, else the text of an element called {@code name}.
     */
    public static String parserXmlLabel(InputStream in, String root, String tag, String name) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String element = parser.getName();
                String value = parser.getAttributeValue(null, name);
                if (value != null && (element.equals(root) || element.equals(tag))) {
                    return value;
                }
                if (element.equals(name)) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns an engine path into a file path: wgt:// and box:// are in the widget's folder, wgts://
     * in the folder that holds the widgets; other paths stay.
     */
    public static String makeRealPath(String path, String widgetPath, int wgtType) {
        String folder = widgetPath == null ? "" : widgetPath.endsWith("/") ? widgetPath : widgetPath + "/";
        String[] schemes = {"wgts://", "wgt://", "box://"};
        for (String scheme : schemes) {
            if (path.startsWith(scheme)) {
                String base = scheme.equals("wgts://") ? new File(folder).getParent() + "/" : folder;
                return base + path.substring(scheme.length());
            }
        }
        return path;
    }

    public static String getSdCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /** The app's own folder on external storage. */
    public static String getExterBoxPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    public static boolean sdCardIsWork() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
