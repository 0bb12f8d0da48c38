package com.pelmedor.gold.lottery.adlottery;

/**
 * What a lottery page hands to saveGoldPayData: the app of the payment and the lottery.
 */
public class LotteryPayData {
	/**
	 * No setters, so only reflection, such as a JSON parser, fills these.
	 */
	private String appId;
	private String lotteryId;

	public String getAppId() {
		return appId;
	}

	public String getLotteryId() {
		return lotteryId;
	}
}
