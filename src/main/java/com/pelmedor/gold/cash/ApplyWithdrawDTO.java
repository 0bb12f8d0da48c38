package com.pelmedor.gold.cash;

/**
 * Request of ApplyWithdraw: the app and user, the account to pay to and the gold to take out.
 */
public class ApplyWithdrawDTO {
	private String appId;
	private String userId;
	/**
	 * Id of a bound withdrawal account, as listed by GetWithdrawAccounts.
	 */
	private String accountId;
	private long gold;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}
}
