/*
 * Holds a remark for a uid as either a String or raw bytes.
 */
package com.veldevel.net;

/**
 * 描述：好友备注信息
 */
public class FriendRemark {

	private int uid;
	private String remark;
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public String getRemark() {
		// A set remark wins; otherwise data is decoded with the default charset on each call,
		// without caching.
		if (remark != null) {
			return remark;
		}
		return data == null ? null : new String(data);
	}

	public int getUid() {
		return uid;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
