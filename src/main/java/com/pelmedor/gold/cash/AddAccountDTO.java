package com.pelmedor.gold.cash;

/**
 * Request of BindChargeAccount: the owner, the bank, the account number and holder, and the
 * account type.
 */
public class AddAccountDTO {
	/**
	 * The field names are the keys the request carries; BundBankAccountActivity never sets
	 * ownerId.
	 */
	private String ownerId;
	private String bank;
	private String acntNumber;
	private String acntName;
	/**
	 * BundBankAccountActivity always sends 0 here.
	 */
	private int type;

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getAcntNumber() {
		return acntNumber;
	}

	public void setAcntNumber(String acntNumber) {
		this.acntNumber = acntNumber;
	}

	public void setAcntName(String acntName) {
		this.acntName = acntName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
