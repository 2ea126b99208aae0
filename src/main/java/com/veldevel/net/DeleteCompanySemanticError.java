/*
 * Pairs an entry index with an integer reason code; both default to 0 and are set without checks.
 */
package com.veldevel.net;

public class DeleteCompanySemanticError {

	private int index;
	private int reasonCode;

	public int getIndex() {
		return index;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}
}
