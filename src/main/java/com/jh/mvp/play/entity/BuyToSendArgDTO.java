package com.jh.mvp.play.entity;

/**
 * Public fields with capitalised names form the request body for buying a gift to send.
 */
public class BuyToSendArgDTO {
   public String SenderId; // 赠送礼物的用户的id;
   public String ReceiverId; // 被赠送的用户的id;
   public String StoryVersionId; // 故事音频版本id;
   public String TypeId; // 礼物类型的id;
   public  String AppId; // app的id;
   /**
    * Count is how many of a single gift are bought.
    */
   public  int Count; // 购买的单个礼物的数量;
   
}
