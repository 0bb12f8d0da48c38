package com.jh.mvp.play.entity;

/**
 * 用户收到的礼物（GetUserGifts 返回的一项），可放入 Intent 传给礼物详情
 */
public class GetUserGiftsList extends GiftReturnDTO {
	/**
	 * Needed because it travels in an Intent as Serializable; keep it fixed.
	 */
	private static final long serialVersionUID = 1L;
}
