/*
 * Carries a group notice card. The inherited operator and group fields are left to
 * BaseGroupNotifyMessage, which is handed the same bytes. This class adds the action and the
 * notice text. encode rebuilds the whole payload, inherited fields included, and parcelling goes
 * through encode and the byte constructor. The tag flags make it counted as unread and stored.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A group notice published in the group's conversation, shown as a card.
 * Payload: {"operatorUser", "targetGroup", "action", "content"}.
 */
@MessageTag(value = "RCE:GrpNoticeNtfy", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GroupNoticeMessage extends BaseGroupNotifyMessage {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ActionType actionType = ActionType.ACTION_UNSUPPORT;
    private String content;

    public enum ActionType {
        ACTION_UNSUPPORT(0),
        ACTION_PUBLISH(1);

        private int value;

        ActionType(int value) {
            this.value = value;
        }
    }

    public GroupNoticeMessage(byte[] data) {
        // The base class gets the same bytes first, so the payload is parsed once there and again
        // below.
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            // Only action 1 is recognised. Any other number becomes ACTION_UNSUPPORT, including
            // the 0 that optInt returns when the key is missing.
            actionType = json.optInt("action") == ActionType.ACTION_PUBLISH.value
                    ? ActionType.ACTION_PUBLISH : ActionType.ACTION_UNSUPPORT;
            content = json.optString("content");
        } catch (JSONException e) {
            // A malformed payload keeps actionType at ACTION_UNSUPPORT and sets an empty notice
            // text.
            content = "";
        }
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // The keys written here are those read back on decode: operatorUser and targetGroup,
            // then action and content. A null id or name is left out by putOpt.
            json.put("operatorUser", new JSONObject().putOpt("id", operatorId).putOpt("name", operatorName));
            json.put("targetGroup", new JSONObject().putOpt("id", groupId).putOpt("name", groupName).put("type", groupType));
            json.put("action", actionType.value);
            json.putOpt("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the encoded payload, so createFromParcel goes through the same
        // constructor and the base-class parse.
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupNoticeMessage> CREATOR = new Creator<GroupNoticeMessage>() {
        @Override
        public GroupNoticeMessage createFromParcel(Parcel source) {
            return new GroupNoticeMessage(source.createByteArray());
        }

        @Override
        public GroupNoticeMessage[] newArray(int size) {
            return new GroupNoticeMessage[size];
        }
    };
}
