package com.pelmedor.gold.dto;

/**
 * Answer data of GetBalanceAndRate: the gold balance and the rate of gold to money.
 */
public class BalanceAndRate {
	private long Balance;
	/**
	 * Fractional, unlike the whole gold count in Balance.
	 */
	private double Rate;
}
