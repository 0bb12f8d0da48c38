// Stand-in for the maker's common component: com.jh.common.bean.ReturnInfo
// (the common part of the servers' JSON answers: {"IsSuccess": ..., "Message": ...}).
package com.jh.common.bean;

public class ReturnInfo {

	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
