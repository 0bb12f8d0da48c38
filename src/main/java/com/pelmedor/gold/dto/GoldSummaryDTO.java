package com.pelmedor.gold.dto;

import java.util.List;

/**
 * Answer of GetSummary: the account summary and the entries shown around it.
 */
public class GoldSummaryDTO {
	private AccountSummaryDTO Data;
	/**
	 * Key/value entries read by Key. DynamicDTO lists the keys.
	 */
	private List<DynamicDTO> ExtBag;

	public AccountSummaryDTO getData() {
		return Data;
	}

	public List<DynamicDTO> getExtBag() {
		return ExtBag;
	}
}
