/*
 * Holds a company admin's uid, permission, version, name and title; name and title can arrive as
 * raw bytes, which the getters turn into text.
 */
package com.veldevel.net;

public class CompanyAdmin {
	private String name;
	private byte[] nameData;
	private int permission;
	private String title;
	private byte[] titleData;
	private int uid;
	private int version;

	public String getName() {
		// Non-null nameData takes precedence: it is decoded with the platform default charset and
		// stored into name, replacing any value setName gave.
		if (nameData != null) {
			name = new String(nameData);
		}
		return name;
	}

	public byte[] getNameData() {
		return nameData;
	}

	public int getPermission() {
		return permission;
	}

	public String getTitle() {
		// Same rule as getName: non-null titleData replaces title.
		if (titleData != null) {
			title = new String(titleData);
		}
		return title;
	}

	public byte[] getTitleData() {
		return titleData;
	}

	public int getUid() {
		return uid;
	}

	public int getVersion() {
		return version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameData(byte[] nameData) {
		this.nameData = nameData;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleData(byte[] titleData) {
		this.titleData = titleData;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
