/*
 * Describes a company by id, version and status, plus a list of member ids.
 */
package com.veldevel.net;

import java.util.ArrayList;

public class CompanyInfo {
	private int companyId;
	private int companyVersion;
	/**
	 * Starts empty so getMembers is non-null until setMembers swaps it; the getter returns this
	 * same list, so edits made by callers change this object.
	 */
	private ArrayList<Integer> members = new ArrayList<>();
	private int status;

	public int getCompanyId() {
		return companyId;
	}

	public int getCompanyVersion() {
		return companyVersion;
	}

	public ArrayList<Integer> getMembers() {
		return members;
	}

	public int getStatus() {
		return status;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setCompanyVersion(int companyVersion) {
		this.companyVersion = companyVersion;
	}

	public void setMembers(ArrayList<Integer> members) {
		this.members = members;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
