package com.pelmedor.gold.cash;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of GetWithdrawAccounts: the accounts bound by the user; passed on to
 * AcountSelectActivityNew as the "bankinfo" extra.
 */
public class AccountsListInfoDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * May be null; AcountSelectActivityNew checks it before copying.
	 */
	private List<AccountDTO> Data;

	public List<AccountDTO> getData() {
		return Data;
	}
}
