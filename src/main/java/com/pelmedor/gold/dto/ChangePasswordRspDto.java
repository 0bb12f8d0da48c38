package com.pelmedor.gold.dto;

/**
 * Request of ChangePassword: the owner and the old and new trade passwords.
 */
public class ChangePasswordRspDto {
	/**
	 * The fields are lower-case like the other requests, while the answers use capitalized ones.
	 */
	private String ownerId;
	private String oldPwd;
	private String newPwd;
}
