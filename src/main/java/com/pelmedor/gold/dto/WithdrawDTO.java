package com.pelmedor.gold.dto;

/**
 * Request of Withdraw: gold to take out of the owner's account to one of its bank accounts.
 */
public class WithdrawDTO {
	/**
	 * No accessors, so these private fields are reached only by reflection.
	 */
	private String ownerId;
	private String acntNumber;
	private long gold;
}
