package com.pelmedor.gold.dto;

/**
 * 账户概要: the user's total gold, the part of it frozen by withdrawals that are still
 * being processed, and the user's place in the income ranking. The data of GoldSummaryDTO.
 */
public class AccountSummaryDTO {
	/**
	 * These are filled only from the answer, as there are no setters.
	 */
	private long TotalBalance;
	private long FreezedCount;
	private long IncomeRank;

	public long getTotalBalance() {
		return TotalBalance;
	}

	public long getFreezedCount() {
		return FreezedCount;
	}

	public long getIncomeRank() {
		return IncomeRank;
	}
}
