package com.pelmedor.gold.dto;

/**
 * Request of Transfer: gold from the owner to another user.
 */
public class RotateTransDto {
	private String ownerId;
	private String receiverId;
	/**
	 * Whole gold units, moved from ownerId to receiverId.
	 */
	private long gold;
}
