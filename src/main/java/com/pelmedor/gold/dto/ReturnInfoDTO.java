package com.pelmedor.gold.dto;

/**
 * Common answer of the gold services: code 0 for success, else the message says why not.
 */
public class ReturnInfoDTO {
	/**
	 * An int defaults to 0, so an answer without Code reads as success.
	 */
	private int Code;
	private String Message;

	public int getCode() {
		return Code;
	}

	public String getMessage() {
		return Message;
	}
}
