/*
 * Adds three payment fields (a gold cost, a cost type and a count of free seconds) to
 * StoryExpandDTO, with plain unchecked getters and setters.
 */
package com.jh.mvp.story.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class CategoryStoryResponseDTO extends StoryExpandDTO {
	
	private long CostGold;//金币
	/**
	 * A plain int, and this class neither defines nor checks its values.
	 */
	private int CostType;
	private long FreeSeconds;
	
	public long getCostGold() {
		return CostGold;
	}
	public void setCostGold(long costGold) {
		CostGold = costGold;
	}
	public int getCostType() {
		return CostType;
	}
	public void setCostType(int costType) {
		CostType = costType;
	}
	public long getFreeSeconds() {
		return FreeSeconds;
	}
	public void setFreeSeconds(long freeSeconds) {
		FreeSeconds = freeSeconds;
	}
	
	
}
