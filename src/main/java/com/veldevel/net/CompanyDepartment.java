/*
 * Plain data holder for one department: its company id, admin uid, name, description, size and a
 * superior department id, with one getter and one setter per field and no checks.
 */
package com.veldevel.net;

public class CompanyDepartment {
	private int adminUid;
	private int companyId;
	private String desc;
	private String name;
	private int size;
	/**
	 * Held as a plain int, so an unset value reads as 0; nothing here checks it against other
	 * departments.
	 */
	private int superior_dept_id;

	public int getAdminUid() {
		return adminUid;
	}

	public int getCompanyId() {
		return companyId;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public int getSuperior_dept_id() {
		return superior_dept_id;
	}

	public void setAdminUid(int adminUid) {
		this.adminUid = adminUid;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSuperior_dept_id(int superior_dept_id) {
		this.superior_dept_id = superior_dept_id;
	}
}
