/*
 * Holds one menu entry: a display name, an int logo value and an enabled flag, which stays false
 * unless the three-argument constructor sets it.
 */
package com.selrilia.dabao.entity;

public class MenuItem {
	public int menuLogo;
	public String menuName;
	public boolean isEnable;


	public MenuItem() {

	}	
	
	public MenuItem(String menuName, int menuLogo) {
		this.menuName = menuName;
		this.menuLogo = menuLogo;
	}

	public MenuItem(String menuName, int menuLogo, boolean isEnable) {
		this.menuName = menuName;
		this.menuLogo = menuLogo;
		this.isEnable = isEnable;
	}
}
