package com.pelmedor.gold.dto;

import java.util.Date;

/**
 * One trade of a month in the gold account: when, how much gold (negative for an outgo),
 * with whom, and what for.
 */
public class GoldAcountChildDto {
	/**
	 * Null when the trade has no time. GoldAcountDBHelper stores that null as a NULL column and
	 * reads it back as null.
	 */
	private Date Date;
	/**
	 * Signed, so an outgo of 50 is -50.
	 */
	private long Gold;
	private String OtherSide;
	private String Description;

	public Date getDate() {
		return Date;
	}

	public void setDate(Date date) {
		this.Date = date;
	}

	public long getGold() {
		return Gold;
	}

	public void setGold(long gold) {
		this.Gold = gold;
	}

	public String getOtherSide() {
		return OtherSide;
	}

	public void setOtherSide(String otherSide) {
		this.OtherSide = otherSide;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}
}
