/*
 * Groups ScreenShot items under one date string and an int id.
 */
package com.selrilia.dabao.entity;

import java.util.ArrayList;

public class PhotoGroup {
	private String date;
	private int Id;
	/**
	 * Starts out empty, so getShotList never returns null, and since it hands out this same list,
	 * edits through it change the group.
	 */
	private ArrayList<ScreenShot> shotList = new ArrayList<ScreenShot>();

	public void addShot(ScreenShot shot){
		this.shotList.add(shot);
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public ArrayList<ScreenShot> getShotList() {
		return shotList;
	}
}
