/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The built-in message types travel as UTF-8 JSON objects. */
final class JsonCodec {
    private JsonCodec() {
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Puts a value unless it is null; a Uri goes as its text. */
    static JSONObject put(JSONObject json, String name, Object value) {
        try {
            return json.putOpt(name, value instanceof Uri ? value.toString() : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String string(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    static Uri uri(JSONObject json, String name) {
        String value = string(json, name);
        return value == null || value.isEmpty() ? null : Uri.parse(value);
    }
}
