/*
 * Holds the list of charge options under Data, which is read through its getter.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetChargeOptions.
 */
public class RotateGoldParentDto {
	private List<RotateGoldDto> Data;

	public List<RotateGoldDto> getData() {
		return Data;
	}
}
