package com.pelmedor.gold.db.model;

import com.pelmedor.gold.dto.DynamicDTO;

import java.util.List;

/**
 * Answer of GetAnonymousBalance: the gold gathered by a user not logged in (four numbers,
 * the first the balance and the second today's income) and the entries shown around it.
 */
public class AnonymousBalance {
	/**
	 * Index 0 is the balance and index 1 today's income. These are ints, while GoldItem uses
	 * longs.
	 */
	private int[] Data;
	private List<DynamicDTO> ExtBag;

	public int[] getData() {
		return Data;
	}

	public List<DynamicDTO> getExtBag() {
		return ExtBag;
	}
}
