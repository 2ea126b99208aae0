/*
 * Holds a single menu name and no other state.
 */
package com.selrilia.dabao.entity;

public class MySupportMenuItem {
	public String menuName;

	public MySupportMenuItem() {

	}
}
