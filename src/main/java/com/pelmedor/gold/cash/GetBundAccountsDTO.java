package com.pelmedor.gold.cash;

/**
 * Request of GetWithdrawAccounts: the owner and the account type.
 */
public class GetBundAccountsDTO {
	private String ownerId;
	/**
	 * The kind of accounts to list. Accounts are bound with type 0.
	 */
	private int type;

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
