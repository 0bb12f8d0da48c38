package com.pelmedor.gold.dto;

/**
 * One key/value entry of a summary's ExtBag (TotalGold, TotalUser, TodayIncome, Dynamic,
 * YestodayIncome, YestodayIncomeTrend). Numbers come out of the JSON as Double.
 */
public class DynamicDTO {
	private String Key;
	/**
	 * Cast by Key. Numbers arrive as Double, so read them through Number, not Integer.
	 */
	private Object Value;

	public String getKey() {
		return Key;
	}

	public Object getValue() {
		return Value;
	}
}
