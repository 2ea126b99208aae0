/*
 * Holds a group id and a fail list of integer ids; the list starts empty, and getFailList returns
 * that same object typed as List.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupStatus {
	private ArrayList<Integer> failList = new ArrayList<>();

	private int groupId;

	public List<Integer> getFailList() {
		return failList;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setFailList(ArrayList<Integer> failList) {
		this.failList = failList;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
