package com.pelmedor.gold.dto;

import java.util.List;

/**
 * One month of the gold account: its timespan ("yyyy-MM"), the month's income and outgo and
 * its trades. expanded is the list's own open/closed state of the group, not sent or stored.
 */
public class GoldAcountDto {
	private String Timespan;
	private long Income;
	/**
	 * The month's outgo total, while its records carry each outgo as negative gold.
	 */
	private long Outgo;
	private List<GoldAcountChildDto> Records;
	/**
	 * transient, so JSON readers and writers skip it. A reloaded month starts closed, as a boolean
	 * defaults to false.
	 */
	private transient boolean expanded;

	public String getTimespan() {
		return Timespan;
	}

	public void setTimespan(String timespan) {
		this.Timespan = timespan;
	}

	public long getIncome() {
		return Income;
	}

	public void setIncome(long income) {
		this.Income = income;
	}

	public long getOutgo() {
		return Outgo;
	}

	public void setOutgo(long outgo) {
		this.Outgo = outgo;
	}

	public List<GoldAcountChildDto> getRecords() {
		return Records;
	}

	public void setRecords(List<GoldAcountChildDto> records) {
		this.Records = records;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
