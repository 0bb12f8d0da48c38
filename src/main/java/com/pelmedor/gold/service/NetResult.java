package com.pelmedor.gold.service;

/**
 * Told when a load of GoldAcountView ends, well or not.
 */
public interface NetResult {

	public void success();

	/**
	 * Carries no reason, so listeners learn only that the load did not end well.
	 */
	public void fail();
}
