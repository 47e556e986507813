/*
 * Parses the device command's JSON into an action and a device id, with a nested enum mapping the
 * integer action code; encode writes both back as JSON, and the parcel path round-trips through
 * those bytes and the byte constructor.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Server command about one of the user's devices; CLEAR wipes this device's data of the account.
 * Payload: {"action", "deviceId"}.
 */
@MessageTag(value = "RCE:DevMonitor", flag = MessageTag.NONE)
public class RCEDeviceMonitorMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Stays UNSUPPORT when parsing fails, so code that acts on CLEAR only does so for a
     * well-formed payload.
     */
    private ActionType actionType = ActionType.UNSUPPORT;
    private String deviceId;

    public enum ActionType {
        UNSUPPORT(0),
        CLEAR(1);

        private int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static ActionType of(int value) {
            // Only 1 maps to CLEAR; any other code, e.g. 0 from a missing "action" key or an
            // unknown 2, maps to UNSUPPORT.
            return value == CLEAR.value ? CLEAR : UNSUPPORT;
        }
    }

    public RCEDeviceMonitorMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            actionType = ActionType.of(json.optInt("action"));
            deviceId = json.optString("deviceId");
        } catch (JSONException e) {
            deviceId = "";
        }
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Writes the enum's own code, not the number received, so a received action 2 is
            // re-encoded as 0.
            json.put("action", actionType.value);
            // deviceId is "" or the parsed string after construction, never null, so the key is
            // always written.
            json.putOpt("deviceId", deviceId);
        } catch (JSONException e) {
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

    public static final Creator<RCEDeviceMonitorMessage> CREATOR = new Creator<RCEDeviceMonitorMessage>() {
        @Override
        public RCEDeviceMonitorMessage createFromParcel(Parcel source) {
            return new RCEDeviceMonitorMessage(source.createByteArray());
        }

        @Override
        public RCEDeviceMonitorMessage[] newArray(int size) {
            return new RCEDeviceMonitorMessage[size];
        }
    };
}
