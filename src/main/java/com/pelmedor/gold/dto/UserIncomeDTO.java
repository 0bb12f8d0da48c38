package com.pelmedor.gold.dto;

/**
 * One row of the income ranking: place, user name, total income and the trend of the place
 * (-1 down, 0 same, 1 up).
 */
public class UserIncomeDTO {
	private int Rank;
	private String UserName;
	/**
	 * A long, so a total beyond the range of int still fits.
	 */
	private long TotalIncome;
	private int RankTrend;

	public int getRank() {
		return Rank;
	}

	public void setRank(int rank) {
		this.Rank = rank;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public long getTotalIncome() {
		return TotalIncome;
	}

	public void setTotalIncome(long totalIncome) {
		this.TotalIncome = totalIncome;
	}

	/**
	 * Only -1, 0 and 1 have a meaning, but any value is stored as given.
	 */
	public int getRankTrend() {
		return RankTrend;
	}

	public void setRankTrend(int rankTrend) {
		this.RankTrend = rankTrend;
	}
}
