/*
 * Gives organization node kinds fixed int codes 0 to 4; getOrganizationType maps a code back and
 * returns STAFF for any unmatched code, such as 7.
 */
package cn.rongcloud.rce.lib.model;

public enum OrganizationType {
	STAFF(0),
	DEPARTMENT(1),
	NORMAL_COMPANY(2),
	INDEPENDENT_COMPANY(3),
	GZW_ORGANIZATION(4);

	int value;

	OrganizationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static OrganizationType getOrganizationType(int value) {
		for (OrganizationType organizationType : values()) {
			if (value == organizationType.value) {
				return organizationType;
			}
		}

		return STAFF;
	}
}
