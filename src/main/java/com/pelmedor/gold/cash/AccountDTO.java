package com.pelmedor.gold.cash;

import java.io.Serializable;

/**
 * One bound withdrawal account: item 1 its id, item 2 its label (bank and last four digits),
 * item 4 its type.
 */
public class AccountDTO implements Serializable {
	/**
	 * A fixed id, as accounts travel serialised in the "account" extra and inside "bankinfo".
	 */
	private static final long serialVersionUID = 1L;

	private String m_Item1;
	private String m_Item2;
	private int m_Item4;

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

	public void setM_Item4(int m_Item4) {
		this.m_Item4 = m_Item4;
	}
}
