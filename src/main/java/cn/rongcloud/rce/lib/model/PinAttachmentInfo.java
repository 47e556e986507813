/*
 * Holds metadata for one file attached to a pin: two ids, a name, a MIME type, a size, a URL and a
 * creation time. It passes between Android components as a Parcelable. Fields use snake_case names
 * behind camelCase accessors, for example url behind getAttachUrl. writeToParcel and the Parcel
 * constructor use Parcel's own string and long calls in the same sequence, and CREATOR builds
 * instances through that constructor.
 */
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PinAttachmentInfo implements Parcelable {
	private String pin_uid;
	private String uid;
	private String name;
	private String mime_type;
	private long size;
	private String url;
	private long create_dt;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMimeType() {
		return mime_type;
	}

	public void setMimeType(String type) {
		this.mime_type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getAttachUrl() {
		return url;
	}

	public void setAttachUrl(String url) {
		this.url = url;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getCreateTime() {
		return create_dt;
	}

	public void setCreateTime(long time) {
		this.create_dt = time;
	}

	public String getPinUid() {
		return pin_uid;
	}

	public void setPinUid(String uid) {
		this.pin_uid = uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes four strings, then size as a long, the URL string, and create_dt as a long. The
	 * Parcel constructor must read the same sequence, or later fields get shifted values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.pin_uid);
		dest.writeString(this.uid);
		dest.writeString(this.name);
		dest.writeString(this.mime_type);
		dest.writeLong(this.size);
		dest.writeString(this.url);
		dest.writeLong(this.create_dt);
	}

	public PinAttachmentInfo() {
	}

	/**
	 * Protected, so outside this package and its subclasses, instances are rebuilt from a Parcel
	 * only through CREATOR.
	 */
	protected PinAttachmentInfo(Parcel in) {
		this.pin_uid = in.readString();
		this.uid = in.readString();
		this.name = in.readString();
		this.mime_type = in.readString();
		this.size = in.readLong();
		this.url = in.readString();
		this.create_dt = in.readLong();
	}

	public static final Parcelable.Creator<PinAttachmentInfo> CREATOR = new Parcelable.Creator<PinAttachmentInfo>() {
		@Override
		public PinAttachmentInfo createFromParcel(Parcel source) {
			return new PinAttachmentInfo(source);
		}

		@Override
		public PinAttachmentInfo[] newArray(int size) {
			return new PinAttachmentInfo[size];
		}
	};
}
