/*
 * Decodes and re-encodes the server's group notices. BaseGroupNotifyMessage is handed the bytes
 * for the shared operator and group fields. This class adds the action, the affected members and a
 * free data string. Members are kept as two parallel lists of ids and names. The tag flag stores
 * the message without counting it as unread.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Server notice about a group: created, dismissed, renamed (data holds the new name), new
 * manager, notice published or deleted, mute switched for all or for some members (targetUsers).
 * Payload: {"operatorUser", "targetGroup", "action", "targetUsers": [{"id", "name"}], "data"}.
 */
@MessageTag(value = "RCE:GrpNtfy", flag = MessageTag.ISPERSISTED)
public class GroupNotifyMessage extends BaseGroupNotifyMessage {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Starts as ACTION_UNSUPPORT, so a failed parse still leaves a defined action.
     */
    private GroupActionType actionType = GroupActionType.ACTION_UNSUPPORT;
    /**
     * Parallel to targetUserNames: entry i of both lists belongs to the same member, and encode
     * pairs them by index.
     */
    private final List<String> targetUserIds = new ArrayList<>();
    private final List<String> targetUserNames = new ArrayList<>();
    private String data;

    public enum GroupActionType {
        ACTION_UNSUPPORT(0),
        ACTION_CREATE(1),
        ACTION_DISMISS(2),
        ACTION_RENAME(3),
        ACTION_UPDATE_GROUP_MANAGER(4),
        ACTION_NOTICE_DELETE(5),
        ACTION_MUTE_OPEN(6),
        ACTION_MUTE_CLOSE(7),
        ACTION_MUTE_ADD(8),
        ACTION_MUTE_REMOVE(9),
        ACTION_NOTICE(10);

        private int value;

        GroupActionType(int value) {
            this.value = value;
        }

        /**
         * Scans the eleven constants for the wire number; any number outside 1 to 10 gives
         * ACTION_UNSUPPORT. Example: 6 gives ACTION_MUTE_OPEN, while a missing action read as 0
         * gives ACTION_UNSUPPORT.
         */
        static GroupActionType of(int value) {
            for (GroupActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    public GroupNotifyMessage(byte[] data) {
        // The inherited operator and group fields that encode writes back are left to the base
        // class, which parses the same bytes.
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            actionType = GroupActionType.of(json.optInt("action"));
            // Read for every action; a missing key gives an empty string.
            this.data = json.optString("data");
            JSONArray users = json.optJSONArray("targetUsers");
            // The null check sits in the loop condition, so a missing targetUsers array leaves
            // both lists empty.
            for (int i = 0; users != null && i < users.length(); i++) {
                // Both calls fetch the same entry, so if it is not an object the first one throws
                // before either list grows, and the two lists keep equal length.
                targetUserIds.add(users.getJSONObject(i).optString("id"));
                targetUserNames.add(users.getJSONObject(i).optString("name"));
            }
        } catch (JSONException e) {
            // Any parse failure marks the notice unsupported, even after the action was read;
            // members added before the failure stay in the lists.
            actionType = GroupActionType.ACTION_UNSUPPORT;
        }
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    /**
     * Returns the field's own list, so changes made by a caller show up in the next encode.
     */
    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    public List<String> getTargetUserNames() {
        return targetUserNames;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("operatorUser", new JSONObject().putOpt("id", operatorId).putOpt("name", operatorName));
            json.put("targetGroup", new JSONObject().putOpt("id", groupId).putOpt("name", groupName).put("type", groupType));
            json.put("action", actionType.value);
            JSONArray users = new JSONArray();
            // The loop runs over the id list's size and indexes the name list with the same i, so
            // the two lists must stay the same length.
            for (int i = 0; i < targetUserIds.size(); i++) {
                users.put(new JSONObject().put("id", targetUserIds.get(i)).put("name", targetUserNames.get(i)));
            }
            // Written even when there are no members, as an empty array.
            json.put("targetUsers", users);
            // putOpt leaves data out when it is null.
            json.putOpt("data", data);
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

    public static final Creator<GroupNotifyMessage> CREATOR = new Creator<GroupNotifyMessage>() {
        @Override
        public GroupNotifyMessage createFromParcel(Parcel source) {
            return new GroupNotifyMessage(source.createByteArray());
        }

        @Override
        public GroupNotifyMessage[] newArray(int size) {
            return new GroupNotifyMessage[size];
        }
    };
}
