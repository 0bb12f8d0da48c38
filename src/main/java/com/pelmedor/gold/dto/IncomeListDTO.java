package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetIncomeRank: one page of the income ranking.
 */
public class IncomeListDTO {
	/**
	 * RankDao stores the first page in this order and gives it back the same way.
	 */
	private List<UserIncomeDTO> Data;

	public List<UserIncomeDTO> getData() {
		return Data;
	}
}
