package com.jh.mvp.play.entity;

/**
 * GetGiftDetailList 中的一条赠送记录
 */
public class GetGiftDetailLogsList extends GiftSendLogEntryDTO {
}
