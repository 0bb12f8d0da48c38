/*
 * Nests the query under the field name dto, which has a setter but no getter.
 */
package com.pelmedor.gold.lottery.adlottery;

/**
 * Request of GetCatechismAd.
 */
public class GetADLotteryReqDto {
	private GetADLotteryReq dto;

	public void setDto(GetADLotteryReq dto) {
		this.dto = dto;
	}
}
