/*
 * Decodes a JSON control command with a top-level "name" and a nested "data" object holding
 * sourceId, msg, operator and a numeric type. The byte constructor parses once into fields, and
 * contentToJson and dataToJson rebuild the same shape for encode(). The Parcel path writes the
 * same fields in a fixed order and stores the type by enum ordinal, not by its wire value.
 */
package cn.rongcloud.rce.lib.custom.appcan.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tagged "AC:CmdNtf" with the status flag.
 */
@MessageTag(value = "AC:CmdNtf", flag = MessageTag.STATUS)
public class ControlCommandMessage extends MessageContent {
    private static final String TAG = "ControlCommandMessage";

    /**
     * Each constant pairs a wire value with a label; the value, not the ordinal, is what travels
     * in JSON.
     */
    public enum ControlCommandType {
        TYPE_UNSUPPORTED(0, "UnSupport"),
        TYPE_DEVICE_BLOCKED(1, "DeviceBlocked"),
        TYPE_ACCOUNT_BLOCKED(2, "AccountBlocked"),
        TYPE_USER_BLOCKED(3, "UserBlocked");

        private int value;
        private String msg;

        ControlCommandType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        /**
         * Linear search over all constants by wire value, for example 3 gives TYPE_USER_BLOCKED.
         */
        public static ControlCommandType getActionType(int actionValue) {
            ControlCommandType[] values = ControlCommandType.values();
            for (ControlCommandType value : values) {
                if (value.value == actionValue) {
                    return value;
                }
            }
            // Any value with no match, such as 9, falls back to TYPE_UNSUPPORTED instead of null.
            return TYPE_UNSUPPORTED;
        }
    }

    protected String sourceId;
    protected String msg;
    protected String operator;
    protected ControlCommandType type;
    protected String name;

    public ControlCommandMessage(byte[] data) {
        super(data);

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        JSONObject jsonObject;
        try {
            // A JSONException here or on a nested read is only logged, so fields already set keep
            // their values and the rest stay null.
            jsonObject = new JSONObject(jsonStr);
            name = jsonObject.optString("name", "");
            // Without a "data" object, sourceId, msg, operator and type stay null. dataToJson then
            // leaves "type" out of the data object.
            if (jsonObject.has("data")){
                JSONObject dataObj = jsonObject.getJSONObject("data");
                sourceId = dataObj.optString("sourceId", "");
                msg = dataObj.optString("msg", "");
                operator = dataObj.optString("operator", "");
                // A missing "type" defaults to 0, which maps to TYPE_UNSUPPORTED; a "type" of 2
                // becomes TYPE_ACCOUNT_BLOCKED.
                type = ControlCommandType.getActionType(dataObj.optInt("type", ControlCommandType.TYPE_UNSUPPORTED.value));
            }
        } catch (JSONException e) {
            RceLog.e(TAG, "JSONException", e);
        }
    }

    @Override
    public byte[] encode() {
        // contentToJson always returns an object, so the empty-bytes branch is reached only if
        // that changes.
        JSONObject jsonObject = contentToJson();
        return jsonObject == null ? "".getBytes() : jsonObject.toString().getBytes();
    }

    /**
     * Nests the result of dataToJson under "data", mirroring the layout the byte constructor
     * reads.
     */
    public JSONObject contentToJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("data", dataToJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * JSONObject.put with a null value removes the key, so null sourceId, msg or operator are left
     * out of the output.
     */
    public JSONObject dataToJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("sourceId", sourceId);
            object.put("msg", msg);
            object.put("operator", operator);
            if (type != null) {
                object.put("type", type.value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourceId);
        dest.writeString(this.msg);
        dest.writeString(this.operator);
        // Writes the ordinal, or -1 for a null type; the Parcel constructor reads it back with the
        // same convention.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.name);
    }

    protected ControlCommandMessage(Parcel in) {
        this.sourceId = in.readString();
        this.msg = in.readString();
        this.operator = in.readString();
        int tmpType = in.readInt();
        // Indexes values() by the stored ordinal, so reordering the enum constants would change
        // what a parcelled type decodes to.
        this.type = tmpType == -1 ? null : ControlCommandType.values()[tmpType];
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ControlCommandMessage> CREATOR = new Parcelable.Creator<ControlCommandMessage>() {
        @Override
        public ControlCommandMessage createFromParcel(Parcel source) {
            return new ControlCommandMessage(source);
        }

        @Override
        public ControlCommandMessage[] newArray(int size) {
            return new ControlCommandMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ControlCommandMessage{" +
                "sourceId='" + sourceId + '\'' +
                ", msg='" + msg + '\'' +
                ", operator='" + operator + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
