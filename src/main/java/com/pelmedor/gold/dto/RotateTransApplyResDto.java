package com.pelmedor.gold.dto;

/**
 * Answer of Transfer: 0 when the gold was transferred.
 */
public class RotateTransApplyResDto {
	/**
	 * As in ReturnInfoDTO, an answer without Code reads as 0.
	 */
	private int Code;
	private String Message;
}
