/*
 * Parses join-request notifications for a group. On top of the base operator and group fields it
 * adds an action code, a free-form data string, the target users and an optional last-receiver
 * record. Each target user is kept as a single-entry map from id to name, and the id and name
 * getters flatten those maps into plain lists. The Parcel form appends action, data, user list and
 * LastReceiverInfo, in that order, after the base fields.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import cn.rongcloud.rce.lib.model.LastReceiverInfo;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请入群推送消息 服务器发送的消息
 * 
 */

@MessageTag(value = "RCE:GrpRcvNtfy", flag = MessageTag.ISPERSISTED)
public class GroupJoinVerifyNotifyMessage extends BaseGroupNotifyMessage {
	/** 消息内容 */
	private String							data;
	/**
	 * Set through getActionType, which falls back to ACTION_UNSUPPORT, so an unknown or missing
	 * action never yields null once the JSON parses.
	 */
	private GroupReceiverActionType			actionType;
	private List<Map<String, String>>		targetUsers;

	/**
	 * Stays null unless the payload carries a lastReceiver object.
	 */
	private LastReceiverInfo				lastReceiverInfo		= null;

	public enum GroupReceiverActionType {
		ACTION_UNSUPPORT(0, "UnSupport"),
		INVITE(1, "invite"),
		/** 确认接收 */
		CONFIRM_SUCCESS(2, "comfirmSuccess"),
		/** 删除确认消息 */
		CONFIRM_DELETE(3, "comfirmDelete"),
		/** 清理群全部未读消息 */
		CLEAR_GROUP(4, "clearGroup"),
		/** 清理用户所有未读消息 */
		CLEAR_ALL(5, "clearAll"),
		/** 清除未读消息 */
		CLEAR_UNREAD(6, "ClearUnread");

		private int		value;
		private String	msg;

		private GroupReceiverActionType(int value, String msg) {
			this.value = value;
			this.msg = msg;
		}

		public static GroupReceiverActionType getActionType(int value) {
			for (GroupReceiverActionType actionType : GroupReceiverActionType.values()) {
				if (actionType.value == value) {
					return actionType;
				}
			}
			return ACTION_UNSUPPORT;
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes: base fields, action int, data, list, then
	 * the parcelable, which may be null.
	 */
	protected GroupJoinVerifyNotifyMessage(Parcel in) {
		super(in);
		actionType = GroupReceiverActionType.getActionType(in.readInt());
		data = in.readString();
		targetUsers = new ArrayList<Map<String, String>>();
		in.readList(targetUsers, Map.class.getClassLoader());
		lastReceiverInfo = in.readParcelable(LastReceiverInfo.class.getClassLoader());
	}

	/**
	 * The base constructor has already parsed operator and group from these bytes; here the JSON
	 * is parsed again for this class's own keys.
	 */
	public GroupJoinVerifyNotifyMessage(byte[] data) {
		super(data);
		JSONObject jsonObj;
		String jsonStr = new String(data);
		try {
			jsonObj = new JSONObject(jsonStr);
			this.data = jsonObj.optString("data");
			actionType = GroupReceiverActionType.getActionType(jsonObj.optInt("action"));
			// targetUsers may be absent, for example on a clear-unread action; the list then
			// stays empty.
			JSONArray jsonArray = jsonObj.optJSONArray("targetUsers");
			targetUsers = new ArrayList<Map<String, String>>();
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				// getJSONObject throws if an array entry is not an object, which ends parsing and
				// also skips lastReceiver.
				JSONObject targetUserObj = jsonArray.getJSONObject(i);
				String id = targetUserObj.optString("id");
				String name = targetUserObj.optString("name");
				Map<String, String> user = new HashMap<>();
				// A missing id gives an empty-string key. The same id in two entries still yields
				// two separate maps and two list items.
				user.put(id, name);
				targetUsers.add(user);
			}

			// lastReceiver is read only when its value is an object.
			if (jsonObj.optJSONObject("lastReceiver") != null) {
				JSONObject receiverJsonObj = jsonObj.optJSONObject("lastReceiver");
				this.lastReceiverInfo = new LastReceiverInfo();
				// JSON keys map across as id and name to group id and name, receiver_* and
				// requester_* to the matching setters, and the two *_dt values to create and
				// update times, read as longs defaulting to 0.
				this.lastReceiverInfo.setGroupId(receiverJsonObj.optString("id"));
				this.lastReceiverInfo.setGroupName(receiverJsonObj.optString("name"));
				this.lastReceiverInfo.setReceiverId(receiverJsonObj.optString("receiver_id"));
				this.lastReceiverInfo.setReceiverName(receiverJsonObj.optString("receiver_name"));
				this.lastReceiverInfo.setRequesterId(receiverJsonObj.optString("requester_id"));
				this.lastReceiverInfo.setRequesterName(receiverJsonObj.optString("requester_name"));
				this.lastReceiverInfo.setReceiverStatus(receiverJsonObj.optInt("receiver_status"));
				this.lastReceiverInfo.setReceiverPortrait(receiverJsonObj.optString("receiver_portrait_url"));
				this.lastReceiverInfo.setCreateTime(receiverJsonObj.optLong("create_dt"));
				this.lastReceiverInfo.setUpdateTime(receiverJsonObj.optLong("update_dt"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Map<String, String>> getTargetUsers() {
		return targetUsers;
	}

	/**
	 * For [{id u1, name A}, {id u2, name B}] this returns [u1, u2], and getTargetUserNames returns
	 * [A, B] in the same order, since each map holds one entry.
	 */
	public List<String> getTargetUserIds() {
		List<String> userIds = new ArrayList<>();
		for (Map<String, String> user : targetUsers) {
			userIds.addAll(user.keySet());
		}
		return userIds;
	}

	public List<String> getTargetUserNames() {
		List<String> userNames = new ArrayList<>();
		for (Map<String, String> user : targetUsers) {
			userNames.addAll(user.values());
		}
		return userNames;
	}

	public GroupReceiverActionType getActionType() {
		return actionType;
	}

	public String getData() {
		return data;
	}

	public LastReceiverInfo getLastReceiverInfo() {
		return lastReceiverInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null action is written as 0, which reads back as ACTION_UNSUPPORT.
		if (actionType == null) {
			dest.writeInt(GroupReceiverActionType.ACTION_UNSUPPORT.value);
		} else {
			dest.writeInt(actionType.value);
		}
		dest.writeString(data);
		dest.writeList(targetUsers);
		// writeParcelable accepts null, and the Parcel constructor then reads null back.
		dest.writeParcelable(lastReceiverInfo, flags);
	}

	public static final Creator<GroupJoinVerifyNotifyMessage>	CREATOR	= new Creator<GroupJoinVerifyNotifyMessage>() {
																			@Override
																			public GroupJoinVerifyNotifyMessage createFromParcel(
																					Parcel source) {
																				return new GroupJoinVerifyNotifyMessage(
																						source);
																			}

																			@Override
																			public GroupJoinVerifyNotifyMessage[] newArray(
																					int size) {
																				return new GroupJoinVerifyNotifyMessage[size];
																			}
																		};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "GroupJoinVerifyNotifyMessage{" + "data='" + data + '\'' + ", actionType=" + actionType + ", targetUsers=" + targetUsers + ", lastReceiverInfo=" + lastReceiverInfo + ", operatorId='" + operatorId + '\'' + ", operatorName='" + operatorName + '\'' + ", groupId='" + groupId + '\'' + ", groupName='" + groupName + '\'' + ", groupType=" + groupType + '}';
	}
}
