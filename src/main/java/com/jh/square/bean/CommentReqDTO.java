/*
 * Wraps one CommentParam, held in the field dto, as a request.
 */
package com.jh.square.bean;

public class CommentReqDTO {
	private CommentParam dto;

	public CommentParam getDto() {
		return dto;
	}

	public void setDto(CommentParam dto) {
		this.dto = dto;
	}
	
	
}
