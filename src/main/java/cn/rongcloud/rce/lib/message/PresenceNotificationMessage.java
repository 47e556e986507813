/*
 * Decodes the presence notice's JSON into five fields at construction and exposes them through
 * getters; encode builds a fresh JSON object from those fields, and the parcel path writes those
 * bytes and reads them back through the byte constructor. Missing keys get the opt* defaults: 0
 * for numbers and "" for strings.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Server notice that a subscribed user's login state changed on one platform.
 * Payload: {"type", "targetId", "title" (Login_Status_Mobile/Web/PC), "value" (online, offline,
 * busy, left), "updateDt"}.
 */
@MessageTag(value = "RCE:PresNtfy", flag = MessageTag.NONE)
public class PresenceNotificationMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private int type;
    private String targetId;
    private String title;
    private String value;
    private long updateDt;

    public PresenceNotificationMessage(byte[] data) {
        try {
            // Only this parse can throw JSONException; the opt* reads after it never do, so on a
            // failure every field is still at its default.
            JSONObject json = new JSONObject(new String(data, UTF_8));
            type = json.optInt("type");
            targetId = json.optString("targetId");
            title = json.optString("title");
            value = json.optString("value");
            updateDt = json.optLong("updateDt");
        } catch (JSONException e) {
            // After a failed parse targetId is "" while title and value stay null, so encode
            // leaves those two keys out (putOpt skips nulls) and writes only type 0, targetId ""
            // and updateDt 0.
            targetId = "";
        }
    }

    public int getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.putOpt("targetId", targetId);
            json.putOpt("title", title);
            json.putOpt("value", value);
            json.put("updateDt", updateDt);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked because encode cannot declare it.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PresenceNotificationMessage> CREATOR = new Creator<PresenceNotificationMessage>() {
        @Override
        public PresenceNotificationMessage createFromParcel(Parcel source) {
            return new PresenceNotificationMessage(source.createByteArray());
        }

        @Override
        public PresenceNotificationMessage[] newArray(int size) {
            return new PresenceNotificationMessage[size];
        }
    };
}
