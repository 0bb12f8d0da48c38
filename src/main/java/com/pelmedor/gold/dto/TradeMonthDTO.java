/*
 * Carries a status code and the list of months with their income and outgo, both read through
 * getters.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetMonthTrades.
 */
public class TradeMonthDTO {
	private int Code;
	private List<TradeMonthDetailDTO> Data;

	public int getCode() {
		return Code;
	}

	public List<TradeMonthDetailDTO> getData() {
		return Data;
	}
}
