/*
 * Records a user's presence on one platform with the time it was last updated. The string
 * constants name the platforms and statuses, and LOGIN_STATUS.fromString turns a status string
 * into the enum. Equality looks only at the platform string, ignoring case. Ordering looks only at
 * updateDt, so sorting a list puts the oldest update first.
 */
package cn.rongcloud.rce.lib.model;

import android.support.annotation.NonNull;

public class LoginStatus implements Comparable<LoginStatus> {
	public static final String LOGIN_PLATFORM_PC = "Login_Status_PC";
	public static final String LOGIN_PLATFORM_MOBILE = "Login_Status_Mobile";
	public static final String LOGIN_PLATFORM_WEB = "Login_Status_Web";

	public static final String LOGIN_STATUS_LEFT = "left";
	public static final String LOGIN_STATUS_BUSY = "busy";
	public static final String LOGIN_STATUS_ONLINE = "online";
	public static final String LOGIN_STATUS_OFFLINE = "offline";

	public enum LOGIN_STATUS {
		online("online"), offline("offline"), busy("busy"), left("left");

		private String status;

		LOGIN_STATUS(String status) {
			this.status = status;
		}

		/**
		 * Matches ignoring case, so "Busy" gives busy; returns null for null or any unlisted
		 * string.
		 */
		public static LOGIN_STATUS fromString(String status) {
			for (LOGIN_STATUS s : LOGIN_STATUS.values()) {
				if (s.status.equalsIgnoreCase(status)) {
					return s;
				}
			}

			return null;
		}
	}

	private String platform;
	/**
	 * The offline default is replaced by the only constructor, which may also store null.
	 */
	private LOGIN_STATUS status = LOGIN_STATUS.offline;
	private long updateDt;

	public LoginStatus(String platform, LOGIN_STATUS status, long updateDt) {
		this.platform = platform;
		this.status = status;
		this.updateDt = updateDt;
	}

	public String getPlatform() {
		return platform;
	}

	public LOGIN_STATUS getStatus() {
		return status;
	}

	public long getUpdateDt() {
		return updateDt;
	}

	/**
	 * "login_status_pc" and "Login_Status_PC" entries are equal whatever their status or time; an
	 * instance with a null platform is never equal to anything.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LoginStatus && platform != null) {
			return platform.equalsIgnoreCase(((LoginStatus) o).getPlatform());
		}

		return false;
	}

	/**
	 * Compares rather than subtracts, so no long difference is narrowed to int; for example, 100
	 * against 250 gives -1.
	 */
	@Override
	public int compareTo(@NonNull LoginStatus loginStatus) {
		return updateDt > loginStatus.updateDt ? 1 : updateDt < loginStatus.updateDt ? -1 : 0;
	}
}
