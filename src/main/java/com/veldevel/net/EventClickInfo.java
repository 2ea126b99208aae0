/*
 * Records a click by button, page and timestamp, each an int explicitly initialised to 0.
 */
package com.veldevel.net;

public class EventClickInfo {
	private int button = 0;
	private int page = 0;
	/**
	 * Stored as an int, so it is bounded by the int range.
	 */
	private int timestamp = 0;

	public int getButton() {
		return button;
	}

	public int getPage() {
		return page;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setButton(int button) {
		this.button = button;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
