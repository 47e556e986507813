/*
 * Carries a friend's profile and can be passed between Android components as a Parcelable. Fields
 * are written and read in one fixed order, so writeToParcel and the Parcel constructor must always
 * be changed together. The user type is kept as an int and converted to and from UserType by its
 * accessors.
 */
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfo implements Parcelable {

  /**
   * Android creates Parcelable objects through this static CREATOR; createFromParcel delegates to
   * the Parcel constructor.
   */
  public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
    @Override
    public FriendInfo createFromParcel(Parcel in) {
      return new FriendInfo(in);
    }

    @Override
    public FriendInfo[] newArray(int size) {
      return new FriendInfo[size];
    }
  };
  private String id;
  private String name;
  private String portrait_url;
  private String tel;
  private int user_type;
  private Long create_dt;
  private Long update_dt;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPortraitUrl() {
    return portrait_url;
  }

  public void setPortraitUrl(String portrait_url) {
    this.portrait_url = portrait_url;
  }

  public String getTel() {
    return tel;
  }

  public void setTel(String tel) {
    this.tel = tel;
  }

  /**
   * Converts the stored int through UserType.valueOf, so an int from JSON or a parcel becomes an
   * enum here.
   */
  public UserType getUserType() {
    return UserType.valueOf(user_type);
  }

  public void setUserType(UserType type) {
    user_type = type.getValue();
  }

  public Long getCreate_dt() {
    return create_dt;
  }

  public void setCreate_dt(Long create_dt) {
    this.create_dt = create_dt;
  }

  public Long getUpdate_dt() {
    return update_dt;
  }

  public void setUpdate_dt(Long update_dt) {
    this.update_dt = update_dt;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(id);
    parcel.writeString(name);
    parcel.writeString(portrait_url);
    parcel.writeString(tel);
    parcel.writeInt(user_type);
    // The Long timestamps are unboxed to primitive longs here.
    parcel.writeLong(create_dt);
    parcel.writeLong(update_dt);
  }

  public FriendInfo(Parcel parcel) {
    this.id = parcel.readString();
    this.name = parcel.readString();
    this.portrait_url = parcel.readString();
    this.tel = parcel.readString();
    this.user_type = parcel.readInt();
    this.create_dt = parcel.readLong();
    this.update_dt = parcel.readLong();
  }

  /**
   * The no-argument constructor leaves every field at its default, for callers that fill the
   * object through setters.
   */
  public FriendInfo() {
  }
}
