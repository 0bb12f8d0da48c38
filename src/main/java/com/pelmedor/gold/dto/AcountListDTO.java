package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetWithdrawAccounts: the withdrawal accounts bound by an owner.
 */
public class AcountListDTO {
	/**
	 * There is no initializer or setter, so this stays null unless the answer fills it.
	 */
	private List<WithdrawAccountDTO> Data;

	public List<WithdrawAccountDTO> getData() {
		return Data;
	}
}
