/*
 * Parses the multi-client JSON into an action and a platform code, mapping the action through a
 * nested enum; encode rebuilds the JSON from both fields and the parcel path writes those bytes
 * and reads them back through the byte constructor. Only the action has a getter, so the platform
 * code travels through encode and parcels but is not exposed.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Server notice from the user's other clients; REQUEST asks the phone to unlock the PC client.
 * Payload: {"action", "platform"}.
 */
@MessageTag(value = "RCE:MultiClient", flag = MessageTag.NONE)
public class RCEMultiClientMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ActionType actionType = ActionType.UNSUPPORT;
    /**
     * Raw platform number as received, 0 when the key is missing or parsing fails; it is not
     * mapped to PlatformType here.
     */
    private int platform;

    public enum ActionType {
        UNSUPPORT(0),
        REQUEST(1);

        private int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static ActionType of(int value) {
            // 1 gives REQUEST; 0 from a missing key and any unknown code give UNSUPPORT, so a
            // received 3 re-encodes as 0.
            return value == REQUEST.value ? REQUEST : UNSUPPORT;
        }
    }

    /** Client platforms, as the lock-screen requests name them. */
    public enum PlatformType {
        /**
         * getValue gives 1 for PC, the same kind of raw number the platform field holds.
         */
        PC(1);

        private int value;

        PlatformType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public RCEMultiClientMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            actionType = ActionType.of(json.optInt("action"));
            platform = json.optInt("platform");
        } catch (JSONException e) {
            // Resets the action explicitly on a parse failure; platform then stays 0.
            actionType = ActionType.UNSUPPORT;
        }
    }

    public ActionType getActionType() {
        return actionType;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", actionType.value);
            // Always written, even as 0, so a parsed but empty message still encodes with both
            // keys.
            json.put("platform", platform);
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

    public static final Creator<RCEMultiClientMessage> CREATOR = new Creator<RCEMultiClientMessage>() {
        @Override
        public RCEMultiClientMessage createFromParcel(Parcel source) {
            return new RCEMultiClientMessage(source.createByteArray());
        }

        @Override
        public RCEMultiClientMessage[] newArray(int size) {
            return new RCEMultiClientMessage[size];
        }
    };
}
