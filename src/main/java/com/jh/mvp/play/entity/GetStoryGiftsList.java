/*
 * Adds no fields; it gives GiftReturnDTO a separate type for story gifts.
 */
package com.jh.mvp.play.entity;

/**
 * 故事收到的礼物（GetStoryGifts 返回的一项）
 */
public class GetStoryGiftsList extends GiftReturnDTO {
	private static final long serialVersionUID = 1L;
}
