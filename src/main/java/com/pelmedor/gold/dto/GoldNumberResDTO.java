package com.pelmedor.gold.dto;

/**
 * Answer of the gold number request of RefreshMainGoldNumberTask.
 */
public class GoldNumberResDTO {
	/**
	 * Stays null unless the answer fills it, since it has no setter.
	 */
	private GoldItem Data;

	public GoldItem getData() {
		return Data;
	}
}
