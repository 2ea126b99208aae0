/*
 * Holds the same long file id, file type and thumbnails values as DownloadFile, plus a devUid int;
 * every field is a primitive with a plain getter and setter and defaults to 0.
 */
package com.veldevel.net;

public class DownloadFileInfo {
	private int devUid;
	private long fileId;
	private int fileType;
	private int thumbnails;

	public int getDevUid() {
		return devUid;
	}

	public long getFileId() {
		return fileId;
	}

	public int getFileType() {
		return fileType;
	}

	public int getThumbnails() {
		return thumbnails;
	}

	public void setDevUid(int devUid) {
		this.devUid = devUid;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setThumbnails(int thumbnails) {
		this.thumbnails = thumbnails;
	}
}
