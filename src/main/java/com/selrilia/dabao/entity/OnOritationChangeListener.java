package com.selrilia.dabao.entity;

/**
 * 屏幕方向改变监听
 */
public interface OnOritationChangeListener {

	/**
	 * 屏幕方向改变回调(横竖屏)
	 * @param landscape true为横屏，false为竖屏
	 */
	public void onOritationChange(boolean landscape);
}
