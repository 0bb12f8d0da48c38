// Stand-in for the maker's common component: com.jh.common.app.application.ApprovalAddress
// (whether the app runs as the build under store review). This build is not under review.
package com.jh.common.app.application;

public class ApprovalAddress {

	private static ApprovalAddress instance;

	private boolean approvalFlag = false;

	private ApprovalAddress() {
	}

	public static synchronized ApprovalAddress getInstance() {
		if (instance == null) {
			instance = new ApprovalAddress();
		}
		return instance;
	}

	public boolean isApprovalFlag() {
		return approvalFlag;
	}
}
