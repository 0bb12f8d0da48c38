package com.pelmedor.gold.controller;

import com.pelmedor.gold.dto.GoldNumberResDTO;

/**
 * Result of RefreshMainGoldNumberTask: the balance and today's income for the main screen.
 */
public interface INotifyGoldMainCallBack {

	/**
	 * Its Data holds the usable balance as item 1 and today's income as item 2.
	 */
	public void notifyGoldNumber(GoldNumberResDTO goldNumberResDTO);
}
