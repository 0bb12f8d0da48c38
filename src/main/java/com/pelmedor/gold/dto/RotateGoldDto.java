package com.pelmedor.gold.dto;

/**
 * One charge option of GetChargeOptions: money paid and gold got.
 */
public class RotateGoldDto {
	/**
	 * Money is an int and gold a long, as they are different units.
	 */
	private int Money;
	private long Gold;
}
