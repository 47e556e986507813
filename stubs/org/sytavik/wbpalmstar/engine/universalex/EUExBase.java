package org.sytavik.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieManager;
import android.widget.Toast;

import org.sytavik.wbpalmstar.engine.EBrowserView;

/**
 * Stand-in for the hybrid engine's plugin base class (the engine is not in the tree). The engine
 * creates each plugin with its activity and the page's view; scripts and callbacks for the page go
 * to that view, which records them.
 */
public abstract class EUExBase {

    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** Called when the page goes away; frees what the plugin holds. */
    protected abstract boolean clean();

    public void onCallback(String script) {
        mBrwView.loadUrl(script);
    }

    public void evaluateScript(String windowName, int type, String script) {
        mBrwView.loadUrl(script);
    }

    public void callbackToJs(EBrowserView view, String script) {
        view.loadUrl(script);
    }

    /** Calls the function the page passed under callbackId; hasNext keeps it for later calls. */
    public void callbackToJs(int callbackId, boolean hasNext, Object... args) {
        StringBuilder sb = new StringBuilder("callback " + callbackId + (hasNext ? " (more)" : "") + ":");
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? " " : ", ").append(args[i]);
        }
        mBrwView.loadUrl(sb.toString());
    }

    public void jsCallback(String functionName, int opId, int dataType, String data) {
        mBrwView.loadUrl(functionName + "(" + opId + "," + dataType + ",'" + data + "')");
    }

    public void jsCallback(String functionName, int opId, int dataType, int data) {
        mBrwView.loadUrl(functionName + "(" + opId + "," + dataType + "," + data + ")");
    }

    public void errorCallback(int opId, int errorCode, String message) {
        mBrwView.loadUrl("error(" + opId + "," + errorCode + ",'" + message + "')");
    }

    public void startActivity(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /** The engine hands the result back to this plugin's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The stand-in has no permission prompt: it answers at once with what the app holds, and shows
     * the message when something is missing.
     */
    public void requsetPerssionsMore(String[] permissions, String message, int requestCode) {
        int[] results = new int[permissions.length];
        boolean missing = false;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(mContext, permissions[i]);
            missing |= results[i] != PackageManager.PERMISSION_GRANTED;
        }
        if (missing) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
        onRequestPermissionResult(requestCode, permissions, results);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Closes the running widget (web app): here the engine's activity. */
    public void finishWidget(String callbackId, String result, boolean animate) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
