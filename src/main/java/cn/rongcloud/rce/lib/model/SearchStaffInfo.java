/*
 * Holds one staff entry for search: id, name, alias, department, position, portrait URL, phone
 * number, an executive flag and a count. It also keeps start and end indexes into the name, alias
 * and position. Every index begins at -1, so a field with no recorded range can be told apart from
 * one starting at index 0. The class holds data only, with no checks between the indexes and the
 * strings they point into.
 */
package cn.rongcloud.rce.lib.model;

public class SearchStaffInfo {

	private String id;
	private String name;
	private String alias;
	private String departName;
	private String portraitUrl;
	private String position;
	/**
	 * Each index is set on its own; nothing checks that start is at most end or that the range
	 * fits inside the string.
	 */
	private int nameMatchStart = -1;
	private int nameMatchEnd = -1;
	private int aliasMatchStart = -1;
	private int aliasMatchEnd = -1;
	private int positionMatchStart = -1;
	private int positionMatchEnd = -1;
	private int count;
	/**
	 * Starts as an empty string rather than null, so getPhoneNumber returns "" until it is set;
	 * setPhoneNumber still accepts null.
	 */
	private String phoneNumber = "";

	/**
	 * Uses the boolean bean accessor pair isExecutive and setExecutive rather than getIsExecutive.
	 */
	private boolean isExecutive;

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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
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

	public int getAliasMatchStart() {
		return aliasMatchStart;
	}

	public void setAliasMatchStart(int aliasMatchStart) {
		this.aliasMatchStart = aliasMatchStart;
	}

	public int getAliasMatchEnd() {
		return aliasMatchEnd;
	}

	public void setAliasMatchEnd(int aliasMatchEnd) {
		this.aliasMatchEnd = aliasMatchEnd;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public boolean isExecutive() {
		return isExecutive;
	}

	public void setExecutive(boolean executive) {
		isExecutive = executive;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getPositionMatchStart() {
		return positionMatchStart;
	}

	public void setPositionMatchStart(int positionMatchStart) {
		this.positionMatchStart = positionMatchStart;
	}

	public int getPositionMatchEnd() {
		return positionMatchEnd;
	}

	public void setPositionMatchEnd(int positionMatchEnd) {
		this.positionMatchEnd = positionMatchEnd;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
