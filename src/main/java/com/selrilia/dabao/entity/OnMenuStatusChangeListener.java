package com.selrilia.dabao.entity;

/**
 * 可侧拉菜单状态监听
 */
public interface OnMenuStatusChangeListener {
	/**开始打开时回调*/
	public void onMenuOpenedStart();
	/**完全打开时回调*/
	public void onMenuOpenedEnd();	
	/**完全关闭时回调*/
	public void onMenuClosed();
}
