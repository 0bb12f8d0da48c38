package com.pelmedor.gold.dto;

/**
 * One withdrawal account of GetWithdrawAccounts.
 */
public class WithdrawAccountDTO {
	/**
	 * No accessors, so these private fields are reached only by reflection.
	 */
	private String Id;
	private String Bank;
	private String AcntNumber;
	private String AcntName;
}
