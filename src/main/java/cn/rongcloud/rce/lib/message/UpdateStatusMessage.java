/*
 * Parses the update command's JSON into a command type, an item id and a version number; the type
 * string is looked up in a nested enum by exact constant name. encode writes the three fields
 * back, using the enum name as the type, and the parcel path round-trips through those bytes and
 * the byte constructor.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Server command telling that some data of the user changed on the server (staff, aliases,
 * favourites, conversation settings, departments, password), so the tasks fetch it again.
 * Payload: {"type": command name, "id": changed item, "version": server version}.
 */
@MessageTag(value = "RCE:UpdStatus", flag = MessageTag.NONE)
public class UpdateStatusMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private CommandType commandType = CommandType.Unknown;
    private String id;
    private long version;

    /** Command names as the server writes them. */
    public enum CommandType {
        /**
         * Fallback for any name not listed; it encodes as "Unknown", which parses back to Unknown
         * again.
         */
        Unknown,
        Conversation_Setting_Updated,
        Depart_Member_Updated,
        Password_Updated,
        Fav_Group_Updated,
        Staff_Updated,
        Fav_Contact_Updated,
        Staff_Alias_Updated;

        static CommandType of(String name) {
            // Linear, case-sensitive match on the constant name: "Staff_Updated" gives
            // Staff_Updated, but "staff_updated" or a missing key ("") gives Unknown.
            for (CommandType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public UpdateStatusMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            commandType = CommandType.of(json.optString("type"));
            id = json.optString("id");
            // 0 when the key is missing or cannot be read as a number.
            version = json.optLong("version");
        } catch (JSONException e) {
            // On a parse failure id stays null and version 0, so encode omits id via putOpt and
            // writes version 0.
            commandType = CommandType.Unknown;
        }
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public String getId() {
        return id;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", commandType.name());
            json.putOpt("id", id);
            json.put("version", version);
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

    public static final Creator<UpdateStatusMessage> CREATOR = new Creator<UpdateStatusMessage>() {
        @Override
        public UpdateStatusMessage createFromParcel(Parcel source) {
            return new UpdateStatusMessage(source.createByteArray());
        }

        @Override
        public UpdateStatusMessage[] newArray(int size) {
            return new UpdateStatusMessage[size];
        }
    };
}
