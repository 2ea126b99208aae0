/*
 * Holds one family member's id, name, birthday, sex, qlinkid and logoUrl.
 */
package com.veldevel.net;

public class FamilyMemberInfo {
	/**
	 * Kept as a free-form String; nothing here parses or checks its format.
	 */
	private String birthday;
	private int id;
	private int logoUrl;
	private String name;
	private int qlinkid;
	/**
	 * A bare int with no set of allowed values enforced here.
	 */
	private int sex;

	public String getBirthday() {
		return birthday;
	}

	public int getId() {
		return id;
	}

	public int getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public int getQlinkid() {
		return qlinkid;
	}

	public int getSex() {
		return sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogoUrl(int logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQlinkid(int qlinkid) {
		this.qlinkid = qlinkid;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
