/*
 * Describes a file by id, name, size and an MD5 string, using snake_case field names that its
 * accessors repeat.
 */
package com.veldevel.net;

public class FileInfo {
	private long file_id;
	/**
	 * Held as a String; nothing here computes or checks the digest.
	 */
	private String file_md5;
	private String file_name;
	private long file_size;

	public long getFile_id() {
		return file_id;
	}

	public String getFile_md5() {
		return file_md5;
	}

	public String getFile_name() {
		return file_name;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_id(long file_id) {
		this.file_id = file_id;
	}

	public void setFile_md5(String file_md5) {
		this.file_md5 = file_md5;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}
}
