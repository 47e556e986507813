/*
 * Holds one group-join approval record and passes it between Android components as a Parcelable.
 * The record covers the group, the requesting member, the member who reviews the request, the
 * review result, a portrait and two timestamps. writeToParcel and the Parcel constructor must
 * handle the fields in the same order and with matching types, because a Parcel is read back
 * sequentially. CREATOR is how the framework reaches that constructor. The review result is kept
 * as a raw int and converted to and from GroupJoinApprovalInfo.GroupJoinApprovalStatus only in its
 * accessors.
 */
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class LastReceiverInfo implements Parcelable{

	private String groupId;                //群id
	private String groupName;              //群名称
	private String requesterId;            //群成员id
	private String requesterName;          //群成员名称
	private String receiverId;            //群主id
	private String receiverName;          //群主名称
	/**
	 * Stores the status's int value, so it can be parcelled as a plain int; getReceiverStatus maps
	 * it back through valueOf.
	 */
	private int receiverStatus;          //群主审核结果
	private String receiverPortrait;
	private long createTime;
	private long updateTime;         //结果审核时间

	public LastReceiverInfo() {

	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public String getRequesterName() {
		return requesterName;
	}

	public void setRequesterName(String requesterName) {
		this.requesterName = requesterName;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	/**
	 * Converts on every call, so a number stored through the int setter comes back as whatever
	 * GroupJoinApprovalStatus.valueOf yields for it.
	 */
	public GroupJoinApprovalInfo.GroupJoinApprovalStatus getReceiverStatus() {
		return GroupJoinApprovalInfo.GroupJoinApprovalStatus.valueOf(receiverStatus);
	}

	/**
	 * Stores getValue() of the status; a null argument throws NullPointerException here.
	 */
	public void setReceiverStatus(GroupJoinApprovalInfo.GroupJoinApprovalStatus recieverStatus) {
		this.receiverStatus = recieverStatus.getValue();
	}


	/**
	 * Stores the number unchanged, with no check that it matches any GroupJoinApprovalStatus
	 * value.
	 */
	public void setReceiverStatus(int status) {
		this.receiverStatus = status;
	}

	public void setReceiverPortrait(String receiverPortrait) {
		this.receiverPortrait = receiverPortrait;
	}

	public String getReceiverPortrait() {
		return receiverPortrait;
	}

	public void setCreateTime(long time) {
		this.createTime = time;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setUpdateTime(long time) {
		this.updateTime = time;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes six strings, then the int status, the portrait string and finally the two longs. The
	 * Parcel constructor reads in exactly this order, so adding or moving a field means changing
	 * both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, groupId);
		ParcelUtils.writeToParcel(dest, groupName);
		ParcelUtils.writeToParcel(dest, requesterId);
		ParcelUtils.writeToParcel(dest, requesterName);
		ParcelUtils.writeToParcel(dest, receiverId);
		ParcelUtils.writeToParcel(dest, receiverName);
		ParcelUtils.writeToParcel(dest, receiverStatus);
		ParcelUtils.writeToParcel(dest, receiverPortrait);
		ParcelUtils.writeToParcel(dest, createTime);
		ParcelUtils.writeToParcel(dest, updateTime);
	}
	public static final Creator<LastReceiverInfo> CREATOR = new Creator<LastReceiverInfo>() {

		@Override
		public LastReceiverInfo createFromParcel(Parcel source) {
			return new LastReceiverInfo(source);
		}

		@Override
		public LastReceiverInfo[] newArray(int size) {
			return new LastReceiverInfo[size];
		}
	};
	/**
	 * Mirrors writeToParcel slot by slot: the int and long reads must line up with the int and
	 * long writes, or every later field is read from the wrong position.
	 */
	public LastReceiverInfo(Parcel source) {
		groupId = ParcelUtils.readFromParcel(source);
		groupName = ParcelUtils.readFromParcel(source);
		requesterId = ParcelUtils.readFromParcel(source);
		requesterName = ParcelUtils.readFromParcel(source);
		receiverId = ParcelUtils.readFromParcel(source);
		receiverName = ParcelUtils.readFromParcel(source);
		receiverStatus = ParcelUtils.readIntFromParcel(source);
		receiverPortrait = ParcelUtils.readFromParcel(source);
		createTime = ParcelUtils.readLongFromParcel(source);
		updateTime = ParcelUtils.readLongFromParcel(source);
	}
}
