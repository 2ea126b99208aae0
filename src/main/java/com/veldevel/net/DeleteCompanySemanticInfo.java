/*
 * Holds a company id and a list of integer indexes.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class DeleteCompanySemanticInfo {
	private int companyId;
	/**
	 * Starts null, so getIndexs returns null until setIndexs is called.
	 */
	private ArrayList<Integer> indexs;

	public int getCompanyId() {
		return companyId;
	}

	public List<Integer> getIndexs() {
		return indexs;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setIndexs(ArrayList<Integer> indexs) {
		this.indexs = indexs;
	}
}
