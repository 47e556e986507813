/*
 * Holds one organization entry for search: name, id, kind, a count, a portrait URL, the full
 * pinyin of the name, and start and end indexes into the name. Instances are filled through
 * setters or partly from a DeptListVO. The class holds data only, so callers decide what the
 * indexes and count mean.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;

public class SearchOrganizationInfo {

	/**
	 * Left null by both constructors until setOrganizationType is called.
	 */
	private OrganizationType organizationType;
	private String name;
	private String id;
	private int count;
	/**
	 * Both indexes default to 0, not -1 as in SearchStaffInfo, so a range starting at index 0
	 * looks the same as one never set.
	 */
	private int nameMatchStart;
	private int nameMatchEnd;
	private String portraitUrl;
	private String namePinYinFull;

	public SearchOrganizationInfo() {
	}

	/**
	 * Copies only the name and org id, so deptListVO must be non-null; kind, count, portrait,
	 * pinyin and indexes stay at their defaults.
	 */
	public SearchOrganizationInfo(DeptListVO deptListVO) {
		name = deptListVO.getName();
		id = deptListVO.getOrgId();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getNameMatchStart() {
		return nameMatchStart;
	}

	public void setNameMatchStart(int nameMatchStart) {
		this.nameMatchStart = nameMatchStart;
	}

	public int getNameMatchEnd() {
		return nameMatchEnd;
	}

	public void setNameMatchEnd(int nameMatchEnd) {
		this.nameMatchEnd = nameMatchEnd;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getNamePinYinFull() {
		return namePinYinFull;
	}

	public void setNamePinYinFull(String namePinYinFull) {
		this.namePinYinFull = namePinYinFull;
	}

	public OrganizationType getOrganizationType() {
		return organizationType;
	}

	public void setOrganizationType(OrganizationType organizationType) {
		this.organizationType = organizationType;
	}
}
