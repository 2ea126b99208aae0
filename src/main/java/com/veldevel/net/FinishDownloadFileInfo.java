package com.veldevel.net;

/**
 * Package-private, so only code in com.veldevel.net can use it. Carries devUid where
 * DownloadFileFinish carries fileId.
 */
class FinishDownloadFileInfo {
	private int cancelFlag;
	private int devUid;
	private String req_id;

	public int getCancelFlag() {
		return cancelFlag;
	}

	public int getDevUid() {
		return devUid;
	}

	public String getReq_id() {
		return req_id;
	}

	public void setCancelFlag(int cancelFlag) {
		this.cancelFlag = cancelFlag;
	}

	public void setDevUid(int devUid) {
		this.devUid = devUid;
	}

	public void setReq_id(String req_id) {
		this.req_id = req_id;
	}
}
