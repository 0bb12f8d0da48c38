/*
 * Carries the answer's lottery object under Data, which is read through its getter.
 */
package com.pelmedor.gold.lottery.adlottery;

import com.jinhe.goldappInterface.bean.GoldLotteryDTO;

/**
 * Answer of GetLotteryPicAndNameByLid.
 */
public class GoldLotteryRspDTO {
	private GoldLotteryDTO Data;

	public GoldLotteryDTO getData() {
		return Data;
	}
}
