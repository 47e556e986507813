/*
 * Parses group membership change notifications. On top of the base operator and group it reads an
 * action code and a list of target users, each stored as a single-entry id-to-name map. The id and
 * name getters flatten those maps into lists in payload order. Its Parcel form writes the user
 * list before the action int, the reverse of the join-verify message.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群消息类
 * 
 */

@MessageTag(value = "RCE:GrpMemChanged", flag = MessageTag.ISPERSISTED)
public class GroupMemberChangedNotifyMessage extends BaseGroupNotifyMessage {

	private List<Map<String, String>> targetUsers;
	
	private GroupActionType actionType;
	
	/**
	 * Lookup goes by value, not position, so ACTION_MEMBER_ALIAS_UPDATE with 102 can sit among the
	 * others. A value such as 5, or a missing action read as 0, gives ACTION_UNSUPPORT.
	 */
	public enum GroupActionType {
		ACTION_UNSUPPORT(0, "Unsupport"),
		ACTION_MEMBER_ALIAS_UPDATE(102, "Member Alias Update"),
		ACTION_INVITE(1, "Invite"),
		ACTION_JOIN(2, "Join"),
		ACTION_KICK(3, "Kick"),
		ACTION_QUIT(4, "Quit");
		
		private int value;
		private String msg;
		private GroupActionType(int value, String msg) {
			this.value = value;
			this.msg = msg;
		}
		
		public static GroupActionType getActionType(int value) {
			for(GroupActionType actionType: GroupActionType.values()) {
				if(actionType.value == value) {
					return actionType;
				}
			}
			return ACTION_UNSUPPORT;
		}
	}

	
	public GroupMemberChangedNotifyMessage(byte[] data) {
		super(data);
		JSONObject jsonObj;
		String jsonStr = new String(data);
		try {
			jsonObj = new JSONObject(jsonStr);
			actionType = GroupActionType.getActionType(jsonObj.optInt("action"));
			JSONArray jsonArray = jsonObj.optJSONArray("targetUsers");
			// The list is created after the action is read; a missing targetUsers array leaves it
			// empty.
			targetUsers = new ArrayList<Map<String, String>>();
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				// getJSONObject throws on a non-object entry, and the catch then leaves the users
				// gathered so far in the list.
				JSONObject targetUserObj = jsonArray.getJSONObject(i);
				String id = targetUserObj.optString("id");
				String name = targetUserObj.optString("name");
				Map<String, String> users = new HashMap<>();
				users.put(id, name);
				targetUsers.add(users);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Map<String, String>> getTargetUsers() {
		return targetUsers;
	}

	/**
	 * Each map has one entry, so ids line up index by index with getTargetUserNames.
	 */
	public List<String> getTargetUserIds() {
        List<String> userIds = new ArrayList<>();
        for (Map<String, String> user : targetUsers) {
            userIds.addAll(user.keySet());
        }
        return userIds;
    }
	
	public List<String> getTargetUserNames() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> user : targetUsers) {
            names.addAll(user.values());
        }
        return names;
    }
	

	public GroupActionType getActionType() {
		return actionType;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// After the base fields the order is list then action, and the Parcel constructor reads
		// them back in that same order; a null action goes out as 0.
		super.writeToParcel(dest, flags);
		dest.writeList(targetUsers);
		if(actionType == null) {
			dest.writeInt(GroupActionType.ACTION_UNSUPPORT.value);
		} else {
			dest.writeInt(actionType.value);
		}
	}

	protected GroupMemberChangedNotifyMessage(Parcel in) {
		super(in);
		targetUsers = new ArrayList<>();
		in.readList(targetUsers, Map.class.getClassLoader());
		actionType = GroupActionType.getActionType(in.readInt());
	}

	public static final Creator<GroupMemberChangedNotifyMessage> CREATOR = new Creator<GroupMemberChangedNotifyMessage>() {
		@Override
		public GroupMemberChangedNotifyMessage createFromParcel(Parcel source) {
			return new GroupMemberChangedNotifyMessage(source);
		}

		@Override
		public GroupMemberChangedNotifyMessage[] newArray(int size) {
			return new GroupMemberChangedNotifyMessage[size];
		}
	};

	
	@Override
	public int describeContents() {
		return 0;
	}

	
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
}
