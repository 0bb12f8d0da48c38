/*
 * Wraps a single SupportParam under the field name dto, which stays null until setDto is called.
 */
package com.jh.square.bean;

public class SupportReqDTO {
	private SupportParam dto;

	public SupportParam getDto() {
		return dto;
	}

	public void setDto(SupportParam dto) {
		this.dto = dto;
	}
}
