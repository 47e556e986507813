/*
 * Decodes a group-member change notice from JSON into an action code and a list of affected users,
 * on top of the group fields handled by BaseGroupNotifyMessage. Each user becomes a one-entry map
 * from id to name, and two helper getters flatten those maps into parallel id and name lists.
 * Parcelling writes the base-class fields first, then the user list, then the action's wire value,
 * and the Parcel constructor reads them back in that order.
 */
package cn.rongcloud.rce.lib.custom.appcan.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.lib.message.BaseGroupNotifyMessage;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员信息修改通知
 */
@MessageTag(value = "AC:GrpMemInfoChanged", flag = MessageTag.STATUS)
public class GroupMemberInfoChangedNotifyMessage extends BaseGroupNotifyMessage {

    /**
     * Only alias updates are named; any other action value becomes ACTION_UNSUPPORT.
     */
    public enum GroupActionType {
        ACTION_UNSUPPORT(0, "Unsupport"),
        ACTION_MEMBER_ALIAS_UPDATE(102, "Member Alias Update"),
        ;

        private int value;
        private String msg;

        GroupActionType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        /**
         * Scans constants by wire value, so 102 gives ACTION_MEMBER_ALIAS_UPDATE and 5 gives
         * ACTION_UNSUPPORT.
         */
        public static GroupActionType getActionType(int actionValue) {
            GroupActionType[] values = GroupActionType.values();
            for (GroupActionType value : values) {
                if (value.value == actionValue) {
                    return value;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }






    /**
     * Each element holds exactly one entry, user id to display name; it stays null if the payload
     * is not valid JSON, because the list is created only after parsing succeeds.
     */
    private List<Map<String, String>> targetUsers;
    private GroupActionType actionType;

    public GroupMemberInfoChangedNotifyMessage(byte[] data) {
        super(data);
        String jsonStr = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing "action" reads as 0, which resolves to ACTION_UNSUPPORT.
            actionType = GroupActionType.getActionType(jsonObject.optInt("action"));

            // "targetUsers" may be absent; the list then stays empty.
            JSONArray targetUserArr = jsonObject.optJSONArray("targetUsers");
            targetUsers = new ArrayList<>();
            // The null check inside the loop condition lets an absent array skip the loop; a bad
            // element throws out of the loop and keeps only the users added before it.
            for (int i = 0; targetUserArr != null && i < targetUserArr.length(); i++) {
                JSONObject targetUserObj = targetUserArr.getJSONObject(i);
                String targetUserId = targetUserObj.optString("id");
                String targetUserName = targetUserObj.optString("name");
                HashMap<String, String> map = new HashMap<>();
                // Two users sharing an id still produce separate list entries, since each gets its
                // own map.
                map.put(targetUserId, targetUserName);
                targetUsers.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Map<String, String>> getTargetUsers() {
        return targetUsers;
    }

    /**
     * Order follows targetUsers, so index i here lines up with index i in getTargetUserNames.
     */
    public List<String> getTargetUserIds() {
        List<String> targetIdList = new ArrayList<>();
        for (Map<String, String> map : targetUsers) {
            targetIdList.addAll(map.keySet());
        }
        return targetIdList;
    }

    /**
     * A missing "name" was stored as an empty string by optString, so it appears here as "".
     */
    public List<String> getTargetUserNames() {
        List<String> targetNameList = new ArrayList<>();
        for (Map<String, String> map : targetUsers) {
            targetNameList.addAll(map.values());
        }
        return targetNameList;
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first; the Parcel constructor calls super(in) first for
        // the same reason.
        super.writeToParcel(dest, flags);
        dest.writeList(this.targetUsers);
        // A null action is stored as the unsupported value 0, so it comes back as ACTION_UNSUPPORT
        // rather than null.
        if (actionType == null) {
            dest.writeInt(GroupActionType.ACTION_UNSUPPORT.value);
        } else {
            dest.writeInt(this.actionType.value);
        }

    }

    protected GroupMemberInfoChangedNotifyMessage(Parcel in) {
        super(in);
        this.targetUsers = new ArrayList<>();
        // The read list starts empty, so a parcelled message always has a non-null targetUsers.
        in.readList(this.targetUsers, Map.class.getClassLoader());
        int tmpActionType = in.readInt();
        // Converts the stored wire value back through getActionType, keeping unknown numbers
        // mapped to ACTION_UNSUPPORT.
        this.actionType = GroupActionType.getActionType(tmpActionType);
    }

    public static final Parcelable.Creator<GroupMemberInfoChangedNotifyMessage> CREATOR = new Parcelable.Creator<GroupMemberInfoChangedNotifyMessage>() {
        @Override
        public GroupMemberInfoChangedNotifyMessage createFromParcel(Parcel source) {
            return new GroupMemberInfoChangedNotifyMessage(source);
        }

        @Override
        public GroupMemberInfoChangedNotifyMessage[] newArray(int size) {
            return new GroupMemberInfoChangedNotifyMessage[size];
        }
    };

    @Override
    public String toString() {
        return "GroupMemberChangedNotifyMessage{" +
                "targetUsers=" + targetUsers +
                ", actionType=" + actionType +
                ", operatorId='" + operatorId + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupType=" + groupType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
