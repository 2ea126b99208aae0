/*
 * Holds a company robot's device uid, version and name, where the name may come as raw bytes.
 */
package com.veldevel.net;

public class CompanyRobot {
	private int devUid;
	private String name;
	private byte[] nameData;
	private int version;

	public int getDevUid() {
		return devUid;
	}

	public String getName() {
		// Non-null nameData is decoded with the default charset and overwrites name on every call.
		if (nameData != null) {
			name = new String(nameData);
		}
		return name;
	}

	public byte[] getNameData() {
		return nameData;
	}

	public int getVersion() {
		return version;
	}

	public void setDevUid(int devUid) {
		this.devUid = devUid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameData(byte[] nameData) {
		this.nameData = nameData;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
