package com.pelmedor.gold.controller;

/**
 * Told when a way to earn gold is tapped: the address of its page (empty for a local one), its
 * name (for a local one, the class name of its activity) and its code.
 */
public interface IClickEarnItemCallBack {

	/**
	 * An empty hrefUrl marks a local way, and then webName names its activity.
	 */
	public void doClickTask(String hrefUrl, String webName, String code);
}
