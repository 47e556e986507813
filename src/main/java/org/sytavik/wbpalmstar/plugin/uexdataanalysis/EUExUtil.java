/*
 * Resolves Android resource IDs by name and converts between dp and pixels, using static state
 * that init fills from an application Context. Each lookup passes a name and a fixed resource type
 * string to Resources.getIdentifier against the stored package name. init must therefore run
 * first, or the lookups throw a NullPointerException.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis;

import android.content.Context;
import android.content.res.Resources;

import org.sytavik.wbpalmstar.engine.EUtil;

public class EUExUtil {

    /**
     * Set by init and read by every lookup and by both unit conversions.
     */
    public static Resources resources;
    public static String packageName;
    public static Context mContext = null;

    /**
     * Stores the package name and resources of the given context, and keeps its application
     * context rather than the context itself. Calling it again overwrites all three fields.
     */
    public static void init(Context appCtx) {
        packageName = appCtx.getPackageName();
        resources = appCtx.getResources();
        mContext = appCtx.getApplicationContext();
    }

    public static final String drawable = "drawable";
    public static final String layout = "layout";
    public static final String anim = "anim";
    public static final String animator = "animator";
    public static final String attr = "attr";
    public static final String color = "color";
    public static final String dimen = "dimen";
    public static final String id = "id";
    public static final String raw = "raw";
    public static final String string = "string";
    public static final String style = "style";
    public static final String styleable = "styleable";
    public static final String xml = "xml";
    public static final String interpolator = "interpolator";
    public static final String menu = "menu";
    public static final String mipmap = "mipmap";
    public static final String array = "array";
    public static final String bool = "bool";
    /**
     * Uses the same type name as array, so getResStringArrayID and getResArrayID resolve the same
     * identifiers.
     */
    public static final String stringArray = "array";

    /**
     * getIdentifier returns 0 when the package has no resource of that name and type, so callers
     * should treat 0 as not found.
     */
    public static int getResDrawableID(String key) {
        return resources.getIdentifier(key, drawable, packageName);
    }

    public static int getResLayoutID(String key) {
        return resources.getIdentifier(key, layout, packageName);
    }

    public static int getResAnimID(String key) {
        return resources.getIdentifier(key, anim, packageName);
    }

    public static int getResAnimatorID(String key) {
        return resources.getIdentifier(key, animator, packageName);
    }

    public static int getResAttrID(String key) {
        return resources.getIdentifier(key, attr, packageName);
    }

    public static int getResColorID(String key) {
        return resources.getIdentifier(key, color, packageName);
    }

    public static int getResDimenID(String key) {
        return resources.getIdentifier(key, dimen, packageName);
    }

    public static int getResIdID(String key) {
        return resources.getIdentifier(key, id, packageName);
    }

    public static int getResRawID(String key) {
        return resources.getIdentifier(key, raw, packageName);
    }

    public static int getResStringID(String key) {
        return resources.getIdentifier(key, string, packageName);
    }

    public static int getResStyleID(String key) {
        return resources.getIdentifier(key, style, packageName);
    }

    public static int getResStyleableID(String key) {
        return resources.getIdentifier(key, styleable, packageName);
    }

    public static int getResXmlID(String key) {
        return resources.getIdentifier(key, xml, packageName);
    }

    public static int getResInterpolatorID(String key) {
        return resources.getIdentifier(key, interpolator, packageName);
    }

    public static int getResMenuID(String key) {
        return resources.getIdentifier(key, menu, packageName);
    }

    public static int getResMipmapID(String key) {
        return resources.getIdentifier(key, mipmap, packageName);
    }

    public static int getResArrayID(String key){
        return resources.getIdentifier(key,array,packageName);
    }

    public static int getResBoolID(String key){
        return resources.getIdentifier(key,bool,packageName);
    }

    public static int getResStringArrayID(String key){
        return resources.getIdentifier(key,stringArray,packageName);
    }

    /**
     * A missing name yields ID 0, and getString then throws Resources.NotFoundException rather
     * than returning null.
     */
    public static String getString(String key) {
        int stringID = getResStringID(key);
        return resources.getString(stringID);
    }

    /**
     * Delegates to the engine helper with the caller's context and app id.
     */
    public static String getCertificatePsw(Context context, String appId) {
        return EUtil.getCertificatePsw(context, appId);
    }

    /**
     * Scales density-independent pixels by the screen density and adds 0.5 before truncating, so
     * positive values round to the nearest pixel. For example, 10 dp at density 1.5 gives 15.5,
     * which casts to 15, and at density 2.75 it gives 28.0, which casts to 28.
     */
    public static int dipToPixels(int size) {
        float fSize = 0;
        final float scale = resources.getDisplayMetrics().density;
        fSize = (size * scale + 0.5f);
        return (int) fSize;
    }

    /**
     * Inverse of dipToPixels, with the same add-0.5-then-truncate step. For example, 45 px at
     * density 3.0 gives 15.5, which casts to 15.
     */
    public static int px2dip(float pxValue) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
