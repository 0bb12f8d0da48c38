package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetTrades: the months of the gold account, newest first.
 */
public class GoldAcountParentDto {
	/**
	 * Newest month first. GoldAcountDBHelper keeps this order through its insertion order.
	 */
	private List<GoldAcountDto> Data;

	public List<GoldAcountDto> getData() {
		return Data;
	}
}
