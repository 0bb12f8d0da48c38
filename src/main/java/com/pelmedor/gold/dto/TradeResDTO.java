/*
 * Carries a code and the trade list, and only the trade list has a getter.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetTradeDetail.
 */
public class TradeResDTO {
	private int Code;
	private List<TradeDetailDTO> Data;

	public List<TradeDetailDTO> getData() {
		return Data;
	}
}
