package com.pelmedor.gold.dto;

/**
 * Request of GetTrades: whose account, from which month on, how many months, and the kind
 * of trades.
 */
public class GoldAcountReqDto {
	private String ownerId;
	/**
	 * This has a getter, as does count, so the next page can be worked out from them.
	 */
	private int from;
	private int count;
	private int type;

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}
}
