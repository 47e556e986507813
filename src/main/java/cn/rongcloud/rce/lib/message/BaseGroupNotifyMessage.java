/*
 * Shared base for server-sent group notifications: it parses the operator and target group from a
 * JSON payload and moves those five fields through a Parcel. Subclasses call this constructor
 * first and then parse their own keys from the same bytes. They append their Parcel fields after
 * the ones written here.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGroupNotifyMessage extends MessageContent {
	private static final String	TAG	= "BaseGroupNotifyMessage";

	protected String			operatorId;
	protected String			operatorName;
	protected String			groupId;
	protected String			groupName;
	protected int				groupType;

	public String getOperatorId() {
		return operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public GroupInfo.GroupType getGroupType() {
		return GroupInfo.GroupType.valueOf(groupType);
	}

	/**
	 * Bytes are decoded with the platform default charset. operatorUser and targetGroup are read
	 * with getJSONObject, so if either is missing the JSONException ends parsing and the remaining
	 * fields stay null. A missing group type falls back to 0.
	 */
	public BaseGroupNotifyMessage(byte[] data) {
		JSONObject jsonObj;
		String jsonStr = new String(data);
		try {
			jsonObj = new JSONObject(jsonStr);
			RceLog.e(TAG, "BaseGroupNotifyMessage: " + jsonObj.toString());
			JSONObject operatorObj = jsonObj.getJSONObject("operatorUser");
			operatorId = operatorObj.optString("id");
			operatorName = operatorObj.optString("name");
			JSONObject targetGroupObj = jsonObj.getJSONObject("targetGroup");
			groupId = targetGroupObj.optString("id");
			groupName = targetGroupObj.optString("name");
			groupType = targetGroupObj.optInt("type", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public byte[] encode() {

		return new byte[0];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(operatorId);
		dest.writeString(operatorName);
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeInt(groupType);
	}

	protected BaseGroupNotifyMessage(Parcel in) {
		operatorId = in.readString();
		operatorName = in.readString();
		groupId = in.readString();
		groupName = in.readString();
		groupType = in.readInt();
	}

}
