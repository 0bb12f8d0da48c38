package com.jh.mvp.play.entity;

/**
 * 礼物类型（GetGiftTypes 返回的一项）
 */
public class GetGiftTypesList extends GiftTypeReturnDTO {
}
