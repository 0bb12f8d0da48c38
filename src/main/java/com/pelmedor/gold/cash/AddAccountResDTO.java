package com.pelmedor.gold.cash;

/**
 * Answer of BindChargeAccount: code 0 and the new account's id, or a nonzero code.
 */
public class AddAccountResDTO {
	private int Code;
	/**
	 * Holds the new account's id only when Code is 0.
	 */
	private String Data;

	public int getCode() {
		return Code;
	}

	public String getData() {
		return Data;
	}
}
