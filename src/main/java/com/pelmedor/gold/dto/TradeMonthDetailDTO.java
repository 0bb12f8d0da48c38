package com.pelmedor.gold.dto;

/**
 * One month of GetMonthTrades: the month ("yyyy-MM") with its income and outgo.
 */
public class TradeMonthDetailDTO {
	/**
	 * The same "yyyy-MM" form as the Timespan of GoldAcountDto.
	 */
	private String Month;
	private long Income;
	private long Outgo;
}
