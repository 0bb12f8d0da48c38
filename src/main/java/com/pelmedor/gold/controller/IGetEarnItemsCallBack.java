package com.pelmedor.gold.controller;

import com.pelmedor.gold.dto.GoldTuple;

/**
 * Result of GetEarnItemsTask: the ways to earn gold, or a failure.
 */
public interface IGetEarnItemsCallBack {

	public void initItemsData(GoldTuple dto);

	/**
	 * Called instead of initItemsData when the items could not be got.
	 */
	public void getItemsFail();
}
