package com.pelmedor.gold.controller;

import com.pelmedor.gold.dto.GoldTupleDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to earn gold that the app itself holds (an activity of its own, named by class in
 * item 2 of each entry, with no page address). They are shown after the ones the server sends.
 */
public class LocalAppManager {

	/**
	 * This app holds no activity of its own to earn gold with, so the list is empty.
	 */
	public static List<GoldTupleDTO> getUserEarnMethodItems() {
		// A new list each call, so a caller may add to it without changing later results.
		return new ArrayList<GoldTupleDTO>();
	}
}
