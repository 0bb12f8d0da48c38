/*
 * Adds a gold amount and a charge-time string to the story fields inherited from StoryExpandDTO,
 * as one entry of the list PayMediaAPI returns.
 */
package com.jh.mvp.pay.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class MyPayMediaDTO extends StoryExpandDTO {

	private int ChargeGold;
	private String ChargeTime;

	public String getChargeTime() {
		return ChargeTime;
	}

	public void setChargeTime(String chargeTime) {
		ChargeTime = chargeTime;
	}

	public int getChargeGold() {
		return ChargeGold;
	}

	public void setChargeGold(int chargeGold) {
		ChargeGold = chargeGold;
	}
}
