/*
 * Same shape as CommentReplyResponse: a stored reply count plus a list of CommentReply items, with
 * no link kept between them.
 */
package com.jh.mvp.play.entity;

import java.util.List;

/**
 * 
 * 
 * 评论回复实体
 */
public class CommentReplyReturn {
	private int ReplyCount;	//回复次数
	private List<CommentReply> ReplyList;		//回复内容
	
	public int getReplyCount() {
		return ReplyCount;
	}
	public void setReplyCount(int replyCount) {
		ReplyCount = replyCount;
	}
	public List<CommentReply> getReplyList() {
		return ReplyList;
	}
	public void setReplyList(List<CommentReply> replyList) {
		ReplyList = replyList;
	}
	
}
