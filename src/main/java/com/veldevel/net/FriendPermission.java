/*
 * Links a dev_uid and a friend_uid with an int permission value; all three are stored as given,
 * default to 0, and are not checked.
 */
package com.veldevel.net;

public class FriendPermission {
	private int dev_uid;
	private int friend_uid;
	private int permission;

	public int getDev_uid() {
		return dev_uid;
	}

	public int getFriend_uid() {
		return friend_uid;
	}

	public int getPermission() {
		return permission;
	}

	public void setDev_uid(int dev_uid) {
		this.dev_uid = dev_uid;
	}

	public void setFriend_uid(int friend_uid) {
		this.friend_uid = friend_uid;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}
}
