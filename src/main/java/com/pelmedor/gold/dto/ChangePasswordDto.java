package com.pelmedor.gold.dto;

/**
 * Answer of ChangePassword: 0 when the trade password was changed.
 */
public class ChangePasswordDto {
	/**
	 * 0 means changed. Any other value comes with Message giving the reason.
	 */
	private int Code;
	private String Message;
}
