/*
 * Decodes and re-encodes the server's friendship notices. The action number becomes an ActionType,
 * and the operator and target user objects are flattened into id and name fields. The parcel
 * carries only the encoded JSON, so parcelling reuses the byte constructor. Its NONE tag flag
 * leaves it neither counted as unread nor stored.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Server notice about a friendship: a request came in, a request was accepted, or a friend was
 * deleted. Payload: {"action", "operatorUser": {"id", "name"}, "targetUser": {"id", "name"}}.
 */
@MessageTag(value = "RCE:FriendNtfy", flag = MessageTag.NONE)
public class FriendNotificationMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Starts as ACTION_UNSUPPORT, so a payload that fails to parse still leaves a defined action.
     */
    private ActionType actionType = ActionType.ACTION_UNSUPPORT;
    private String operatorUserId;
    private String operatorUserName;
    private String targetUserId;
    private String targetUserName;

    public enum ActionType {
        ACTION_UNSUPPORT(0),
        ACTION_ADD(1),
        ACTION_ACCEPT(2),
        ACTION_DELETE(3);

        private int value;

        ActionType(int value) {
            this.value = value;
        }

        /**
         * Scans the constants for a matching wire number; anything else gives ACTION_UNSUPPORT.
         * Example: 2 gives ACTION_ACCEPT, while 7, or the 0 that optInt returns for a missing
         * action, gives ACTION_UNSUPPORT.
         */
        static ActionType of(int value) {
            for (ActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    public FriendNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            actionType = ActionType.of(json.optInt("action"));
            JSONObject operator = json.optJSONObject("operatorUser");
            JSONObject target = json.optJSONObject("targetUser");
            // A missing operatorUser or targetUser object gives empty strings here, not null.
            operatorUserId = operator == null ? "" : operator.optString("id");
            operatorUserName = operator == null ? "" : operator.optString("name");
            targetUserId = target == null ? "" : target.optString("id");
            targetUserName = target == null ? "" : target.optString("name");
        } catch (JSONException e) {
            // A malformed payload leaves all four user fields null, unlike the missing-object case
            // above, which gives empty strings.
            actionType = ActionType.ACTION_UNSUPPORT;
        }
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getOperatorUerName() {
        return operatorUserName;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Writes the enum's own number back, so an unsupported notice encodes as action 0.
            json.put("action", actionType.value);
            // The nested user objects are written even when empty; putOpt only drops a null id or
            // name inside them.
            json.put("operatorUser", new JSONObject().putOpt("id", operatorUserId).putOpt("name", operatorUserName));
            json.put("targetUser", new JSONObject().putOpt("id", targetUserId).putOpt("name", targetUserName));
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

    public static final Creator<FriendNotificationMessage> CREATOR = new Creator<FriendNotificationMessage>() {
        @Override
        public FriendNotificationMessage createFromParcel(Parcel source) {
            return new FriendNotificationMessage(source.createByteArray());
        }

        @Override
        public FriendNotificationMessage[] newArray(int size) {
            return new FriendNotificationMessage[size];
        }
    };
}
