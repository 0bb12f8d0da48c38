/*
 * Serializable value object for a story's pay state: its id, gold price, free preview limits,
 * price text for display and a bought flag. No method computes or checks any of these; each
 * accessor returns or stores the field as is.
 */
package com.jh.mvp.pay.entity;

import java.io.Serializable;

public class PayStoryDTO implements Serializable {
	/**
	 * Constant version id that Java serialization compares when it reads a stored instance back.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * 继续点播花费的金币
	 */
	private long costGold;

	/**
	 * 试看内容的字数
	 */
	private int freeStoryCount;

	/**
	 * 试听多少秒
	 */
	private long freeSeconds;

	/**
	 * 以金币计算，显示在按钮上的RMB
	 */
	private String costRMBStr;

	/**
	 * 是否已经购买了
	 */
	private boolean isBuy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCostGold() {
		return costGold;
	}

	public void setCostGold(long costGold) {
		this.costGold = costGold;
	}

	public int getFreeStoryCount() {
		return freeStoryCount;
	}

	public void setFreeStoryCount(int freeStoryCount) {
		this.freeStoryCount = freeStoryCount;
	}

	public long getFreeSeconds() {
		return freeSeconds;
	}

	public void setFreeSeconds(long freeSeconds) {
		this.freeSeconds = freeSeconds;
	}

	public String getCostRMBStr() {
		return costRMBStr;
	}

	public void setCostRMBStr(String costRMBStr) {
		this.costRMBStr = costRMBStr;
	}

	/**
	 * Bean-style accessor for isBuy; its setter is named setBuy, not setIsBuy.
	 */
	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	/**
	 * Static accessor for the serialization constant; it always returns 1 and reads no instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
