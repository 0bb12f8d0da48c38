/*
 * Story record that adds CostGold, CostType and FreeSeconds to the shared story fields; all three
 * are primitives, so absent values read as 0 rather than null.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class SRStoryResponseDTO extends StoryExpandDTO{
    private long CostGold;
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
