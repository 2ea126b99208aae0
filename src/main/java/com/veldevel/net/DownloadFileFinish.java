/*
 * Holds the data for finishing a download of one file: its long file id, a cancel flag, a
 * thumbnails value and a req_id string.
 */
package com.veldevel.net;

public class DownloadFileFinish {

	private int cancelFlag;
	private long fileId;
	/**
	 * The only reference field, so it stays null until set.
	 */
	private String req_id;
	private int thumbnails;

	public int getCancelFlag() {
		return cancelFlag;
	}

	public long getFileId() {
		return fileId;
	}

	public String getReq_id() {
		return req_id;
	}

	public int getThumbnails() {
		return thumbnails;
	}

	public void setCancelFlag(int cancelFlag) {
		this.cancelFlag = cancelFlag;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setReq_id(String req_id) {
		this.req_id = req_id;
	}

	public void setThumbnails(int thumbnails) {
		this.thumbnails = thumbnails;
	}
}
