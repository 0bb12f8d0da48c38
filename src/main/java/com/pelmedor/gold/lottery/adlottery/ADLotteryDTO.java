package com.pelmedor.gold.lottery.adlottery;

import java.io.Serializable;

/**
 * One ad lottery of GetCatechismAd: the lottery id (BizId) and its ad's id; answerUrl is the
 * address of its answer page, set by GetADLotteryTask.
 */
public class ADLotteryDTO implements Serializable {
	/**
	 * Kept fixed so that serialised copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String BizId;
	private String ADId;
	/**
	 * Not taken from the answer; it stays null until setAnswerUrl.
	 */
	private String answerUrl;

	public String getBizId() {
		return BizId;
	}

	public String getADId() {
		return ADId;
	}

	public String getAnswerUrl() {
		return answerUrl;
	}

	public void setAnswerUrl(String answerUrl) {
		this.answerUrl = answerUrl;
	}
}
