/*
 * Holds a verification code, a type and a value for a binding. The type is meant to match TEL_TYPE
 * or EMAIL_TYPE.
 */
package com.veldevel.net;

/**
 * 绑定信息
 */
public class BindData {
 public  static  final   int TEL_TYPE=1;
	private String identifyCode;
	/**
	 * Only 1 and 2 are named by constants, and setType accepts any int.
	 */
	private int    type;// 1 tel,2 email
	
	public String getIdentifyCode() {
		return identifyCode;
	}
	public int getType() {
		return type;
	}
	public String getValue() {
		return value;
	}
	public void setIdentifyCode(String identifyCode) {
		this.identifyCode = identifyCode;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Declared after the methods. Field order has no effect on how the getter and setter use it.
	 */
	private String value;

	public static final int EMAIL_TYPE=2;
}
