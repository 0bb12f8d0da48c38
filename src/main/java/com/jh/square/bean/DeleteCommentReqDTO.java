/*
 * Request for deleting one comment, holding the comment id (field cometId), the user id and the
 * IUSInfoId; all three are strings that stay null until set.
 */
package com.jh.square.bean;

/**
 * 删除评论请求
 */
public class DeleteCommentReqDTO {
	private String cometId;
	private String userId;
	private String IUSInfoId;
	public String getCometId() {
		return cometId;
	}
	public void setCometId(String cometId) {
		this.cometId = cometId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIUSInfoId() {
		return IUSInfoId;
	}
	public void setIUSInfoId(String iUSInfoId) {
		IUSInfoId = iUSInfoId;
	}
	
}
