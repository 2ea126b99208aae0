/*
 * Holds a long file id plus int file type and thumbnails values for a download; all three default
 * to 0 and are stored exactly as set.
 */
package com.veldevel.net;

public class DownloadFile {
	private long fileId;
	private int fileType;
	private int thumbnails;

	public long getFileId() {
		return fileId;
	}

	public int getFileType() {
		return fileType;
	}

	public int getThumbnails() {
		return thumbnails;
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
