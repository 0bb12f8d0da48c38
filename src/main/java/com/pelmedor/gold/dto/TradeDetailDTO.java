package com.pelmedor.gold.dto;

import java.util.Date;

/**
 * One trade of GetTradeDetail: when, how much gold (negative for an outgo), with whom and
 * what for.
 */
public class TradeDetailDTO {
	private Date Date;
	/**
	 * Signed, so an outgo is negative, as in GoldAcountChildDto.
	 */
	private long Gold;
	private String OtherSide;
	private String Description;
}
