/*
 * Stand-in for the gold component's interface
 * (com.jinhe.goldappInterface.interfaces.IGetADLotteryCallback): told of a new ad lottery.
 */
package com.jinhe.goldappInterface.interfaces;

import com.jinhe.goldappInterface.bean.GoldLotteryDTO;

public interface IGetADLotteryCallback {

	void notifyNewGameMessage(GoldLotteryDTO data);
}
