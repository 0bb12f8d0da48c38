package com.pelmedor.gold.lottery.adlottery;

/**
 * The query of GetCatechismAd: the app, whether the user is anonymous, and the user.
 */
public class GetADLotteryReq {
	/**
	 * Only setters: the query is built here and read only by reflection.
	 */
	private String AppId;
	private boolean IsAnnon;
	private String UserId;

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public void setIsAnnon(boolean isAnnon) {
		this.IsAnnon = isAnnon;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}
}
