package com.pelmedor.gold.dto;

/**
 * Request of GetBalanceAndRate: the bank that the rate is asked for.
 */
public class BalanceAndRateDto {
	/**
	 * The only field, so the request carries no owner.
	 */
	private String bank;
}
