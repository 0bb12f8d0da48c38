package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of the earn methods request: the ways to earn gold.
 */
public class GoldTuple {
	/**
	 * Server items only. LocalAppManager's items are shown after these.
	 */
	private List<GoldTupleDTO> Data;

	public List<GoldTupleDTO> getData() {
		return Data;
	}
}
