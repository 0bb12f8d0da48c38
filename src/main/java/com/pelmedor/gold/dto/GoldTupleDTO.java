package com.pelmedor.gold.dto;

/**
 * One way to earn gold: item 1 its code, item 2 its name (for a local one, the class name
 * of its activity), item 3 its icon address, item 4 the address of its page (empty for a local one).
 */
public class GoldTupleDTO {
	/**
	 * The code is the key. GoldEarnMethodDBHelper keeps one row per code, ignoring case.
	 */
	private String m_Item1;
	private String m_Item2;
	private String m_Item3;
	/**
	 * Empty marks a local way, whose item 2 names the activity to open.
	 */
	private String m_Item4;

	public String getM_Item1() {
		return m_Item1;
	}

	public void setM_Item1(String m_Item1) {
		this.m_Item1 = m_Item1;
	}

	public String getM_Item2() {
		return m_Item2;
	}

	public void setM_Item2(String m_Item2) {
		this.m_Item2 = m_Item2;
	}

	public String getM_Item3() {
		return m_Item3;
	}

	public void setM_Item3(String m_Item3) {
		this.m_Item3 = m_Item3;
	}

	public String getM_Item4() {
		return m_Item4;
	}

	public void setM_Item4(String m_Item4) {
		this.m_Item4 = m_Item4;
	}
}
