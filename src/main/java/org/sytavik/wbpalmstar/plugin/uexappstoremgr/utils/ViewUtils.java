package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;

/** Small view helpers of the store's views. */
public class ViewUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static LinearLayout.LayoutParams getLinearLayoutParams(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = gravity;
        return params;
    }

    /** A tile shows its delete mark in delete mode, except the "+" cell. */
    public static boolean isShowTileDelBtn(boolean deleteMode, AppTileBean tile) {
        return deleteMode && tile != null && tile.getAppId() != null;
    }
}
