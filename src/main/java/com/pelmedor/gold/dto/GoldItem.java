package com.pelmedor.gold.dto;

/**
 * Gold numbers of the main screen: item 1 the balance that can be used (frozen gold not
 * included), item 2 today's income.
 */
public class GoldItem {
	/**
	 * Both are longs, filled only from the answer, as there are no setters.
	 */
	private long m_Item1;
	private long m_Item2;

	public long getM_Item1() {
		return m_Item1;
	}

	public long getM_Item2() {
		return m_Item2;
	}
}
