/*
 * Holds one resume record and moves it between Android components as a Parcelable. writeToParcel
 * writes the twelve fields in a fixed order, an int, then a long, then ten strings, and the Parcel
 * constructor reads them back in exactly that order. The public no-argument constructor together
 * with the setters lets instances be filled field by field.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 		id	int	id
 * 		createdAt	long	创建时间时间戳
 * 		photo	String	用户头像
 * 		responsibilities	String	岗位职责
 * 		resumeContent	String	简历详情
 * 		positionName	String	职位名字
 * 		userName	String	简历发布者用户名
 * 		createdDay	String	简历创建日期1 今天 其他
 * 		createdTime	String	简历创建时间点
 * 		createdAtStr	String	创建时间str
 * 		createdStr	String	今天返回时间 其他 年月日
 * 		userId	String	用户id
 */
public class ResumeDetailVO implements Parcelable {
    private int id;

    /**
     * A raw timestamp kept next to the preformatted strings createdAtStr, createdDay and
     * createdTime; nothing here derives one from the others.
     */
    private long createdAt;

    private String photo;

    private String responsibilities;

    private String resumeContent;

    private String positionName;

    private String userName;

    private String createdDay;

    private String createdTime;

    private String createdAtStr;

    private String createdStr;

    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getResponsibilities() {
        return responsibilities;
    }

    public void setResponsibilities(String responsibilities) {
        this.responsibilities = responsibilities;
    }

    public String getResumeContent() {
        return resumeContent;
    }

    public void setResumeContent(String resumeContent) {
        this.resumeContent = resumeContent;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatedDay() {
        return createdDay;
    }

    public void setCreatedDay(String createdDay) {
        this.createdDay = createdDay;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedAtStr() {
        return createdAtStr;
    }

    public void setCreatedAtStr(String createdAtStr) {
        this.createdAtStr = createdAtStr;
    }

    public String getCreatedStr() {
        return createdStr;
    }

    public void setCreatedStr(String createdStr) {
        this.createdStr = createdStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.createdAt);
        dest.writeString(this.photo);
        dest.writeString(this.responsibilities);
        dest.writeString(this.resumeContent);
        dest.writeString(this.positionName);
        dest.writeString(this.userName);
        dest.writeString(this.createdDay);
        dest.writeString(this.createdTime);
        dest.writeString(this.createdAtStr);
        dest.writeString(this.createdStr);
        dest.writeString(this.userId);
    }

    /**
     * Creates an empty record for the setters to fill; the id and createdAt fields start at 0 and
     * the strings at null.
     */
    public ResumeDetailVO() {
    }

    /**
     * Reads the fields in the same order as writeToParcel; the primitive id and createdAt come
     * first, so a mismatch there would scramble all the strings after them.
     */
    protected ResumeDetailVO(Parcel in) {
        this.id = in.readInt();
        this.createdAt = in.readLong();
        this.photo = in.readString();
        this.responsibilities = in.readString();
        this.resumeContent = in.readString();
        this.positionName = in.readString();
        this.userName = in.readString();
        this.createdDay = in.readString();
        this.createdTime = in.readString();
        this.createdAtStr = in.readString();
        this.createdStr = in.readString();
        this.userId = in.readString();
    }

    /**
     * Android rebuilds instances from a Parcel through this creator, which delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<ResumeDetailVO> CREATOR = new Parcelable.Creator<ResumeDetailVO>() {
        @Override
        public ResumeDetailVO createFromParcel(Parcel source) {
            return new ResumeDetailVO(source);
        }

        @Override
        public ResumeDetailVO[] newArray(int size) {
            return new ResumeDetailVO[size];
        }
    };
}
