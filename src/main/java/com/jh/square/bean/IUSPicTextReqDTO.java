/*
 * Wraps a single IUSPicTextParamDTO, held in the field dto, as a request.
 */
package com.jh.square.bean;

public class IUSPicTextReqDTO {
	private IUSPicTextParamDTO dto;

	public IUSPicTextParamDTO getDto() {
		return dto;
	}

	public void setDto(IUSPicTextParamDTO dto) {
		this.dto = dto;
	}
}
