/*
 * Like FriendRemark, but caches the decoded remark and adds toString.
 */
package com.veldevel.net;

public class FriendRemarkInfo {
	private byte[] data;
	private String remark;
	private int uid;

	public byte[] getData() {
		return data;
	}

	public String getRemark() {
		// Decodes data only while remark is null and caches it, so a later setData leaves the
		// remark unchanged.
		if (remark == null && data != null) {
			remark = new String(data);
		}
		return remark;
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

	@Override
	public String toString() {
		// Reads the remark field directly, so bytes not yet decoded by getRemark print as null.
		return "FriendRemarkInfo{" +
				"uid=" + uid +
				", remark='" + remark + '\'' +
				'}';
	}
}
