/*
 * Gives the shape of a login response for Gson. It holds a token, the login time, the signed-in
 * staff record, per-platform status entries, an unlock expiry time, a retry count and a user type.
 * Fields named in snake_case map to JSON keys of the same name, while loginTime and staffInfo
 * depend on @SerializedName. The outer class exposes only getters.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginInfo {
	private List<LoginStatusEntity> login_status;
	@SerializedName("login_time")
	private long loginTime;
	private long unlock_expired_time;
	private long retry_count;
	private String token;

    @SerializedName("staff")
	private StaffInfo staffInfo;
	private int user_type;
    /**
     * The default class constructor runs this initializer, so a response without password_security
     * leaves -1, which getPwdSecurity callers can tell apart from 0.
     */
    private int password_security = -1;

	/**
	 * One status entry; the constructor sets every field, and afterwards only value and updateDt
	 * can change.
	 */
	public static class LoginStatusEntity {
		private int type;
		private String targetId;
		private String title;
		private String value;
		private long updateDt;

		public LoginStatusEntity(int type, String targetId, String title, String value, long time) {
			this.type = type;
			this.targetId = targetId;
			this.title = title;
			this.value = value;
			this.updateDt = time;
		}

		public String getTitle() {
			return title;
		}
		public String getValue() {
			return value;
		}
		public long getUpdateDt() {
			return updateDt;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setUpdateDt(long updateDt) {
			this.updateDt = updateDt;
		}
	}

	public List<LoginStatusEntity> getLoginStatus() {
		return login_status;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public long getUnlockExpiredTime() {
		return unlock_expired_time;
	}

	public long getRetryCount() {
		return retry_count;
	}
	public String getToken() {
		return token;
	}

	public StaffInfo getStaffInfo() {
		return staffInfo;
	}

	/**
	 * Maps the raw int through UserType.valueOf; a missing user_type key leaves 0.
	 */
	public UserType getUserType() {
		return UserType.valueOf(user_type);
	}

    public int getPwdSecurity() {
        return password_security;
    }
}
