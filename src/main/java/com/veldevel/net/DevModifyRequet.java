/*
 * Holds a dev_uid int and a tel string, each with a plain getter and setter and no checks.
 */
package com.veldevel.net;

public class DevModifyRequet {
	private int dev_uid;
	private String tel;

	public int getDev_uid() {
		return dev_uid;
	}

	public String getTel() {
		return tel;
	}

	public void setDev_uid(int dev_uid) {
		this.dev_uid = dev_uid;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
