/*
 * Gathers the fields for registering an account by email: account, email, password, area code and
 * language.
 */
package com.veldevel.net;

public class EmailAccountRegister {
	private String account;
	private int areaCode;
	private String email;
	/**
	 * Explicitly 0, the same value an int field gets by default, so an unset language reads as 0.
	 */
	private int language = 0;
	private String password;

	public String getAccount() {
		return account;
	}

	public int getAreaCode() {
		return areaCode;
	}

	public String getEmail() {
		return email;
	}

	public int getLanguage() {
		return language;
	}

	public String getPassword() {
		return password;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
