/*
 * Parses a group command from the server: the base class reads operator and group, then this class
 * reads the numeric action and maps it to GroupActionType. encode yields an empty array, and the
 * Parcel form adds one int after the base fields.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群操作类型消息 服务器发送的消息
 * 
 *
 */
@MessageTag(value = "RCE:GrpCmd", flag = MessageTag.NONE)
public class GroupCommandMessage extends BaseGroupNotifyMessage {
	private GroupActionType	actionType;

	public enum GroupActionType {
		ACTION_UNSUPPORT(0, "UnSupport"),
		ACTION_UPDATE_PORTRAIT(1, "UpdPortrait"),
		ACTION_OPEN_JOIN_PERMIT(2, "OpenJoinPermit"),
		ACTION_CLOSE_JOIN_PERMIT(3, "CloseJoinPermit");

		private int		value;
		private String	msg;

		private GroupActionType(int value, String msg) {
			this.value = value;
			this.msg = msg;
		}

		/**
		 * Unlike the other action lookups, this one returns null for an unknown value such as 7. A
		 * missing action key reads as 0 and so maps to ACTION_UNSUPPORT.
		 */
		public static GroupActionType getActionType(int value) {
			for (GroupActionType thisActionType : GroupActionType.values()) {
				if (thisActionType.value == value) {
					return thisActionType;
				}
			}
			return null;
		}
	}

	public GroupCommandMessage(byte[] data) {
		super(data);
		JSONObject jsonObj;
		String jsonStr = new String(data);
		try {
			jsonObj = new JSONObject(jsonStr);
			actionType = GroupActionType.getActionType(jsonObj.optInt("action"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public GroupActionType getActionType() {
		return actionType;
	}

	@Override
	public byte[] encode() {
		return new byte[0];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null action is written as 0, so after a Parcel round trip it comes back as
		// ACTION_UNSUPPORT rather than null.
		if (actionType == null) {
			dest.writeInt(GroupActionType.ACTION_UNSUPPORT.value);
		} else {
			dest.writeInt(actionType.value);
		}

	}

	protected GroupCommandMessage(Parcel in) {
		super(in);
		actionType = GroupActionType.getActionType(in.readInt());
	}

	public static final Creator<GroupCommandMessage> CREATOR = new Creator<GroupCommandMessage>() {

		@Override
		public GroupCommandMessage createFromParcel(Parcel source) {
			return new GroupCommandMessage(source);
		}

		@Override
		public GroupCommandMessage[] newArray(int size) {
			return new GroupCommandMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
