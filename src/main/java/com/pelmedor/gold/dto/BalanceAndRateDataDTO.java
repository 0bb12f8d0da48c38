/*
 * Holds the balance-and-rate object under Data, which is read through its getter.
 */
package com.pelmedor.gold.dto;

/**
 * Answer of GetBalanceAndRate.
 */
public class BalanceAndRateDataDTO {
	private BalanceAndRate Data;

	public BalanceAndRate getData() {
		return Data;
	}
}
