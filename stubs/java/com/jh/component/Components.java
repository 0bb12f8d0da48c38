/*
 * Stand-in for the maker's component registry (com.jh.component.Components): which optional
 * components the app holds. The web page component is there when its class loads; the contact
 * and ad components are stand-ins that serve nothing, so they count as absent.
 */
package com.jh.component;

import com.jh.dependencyManage.DependencyManage;

public class Components {

	public static boolean hasNormalWeb() {
		return DependencyManage.newInstance().getClass(
				"com.jh.normalwebcomponent.NormalWebActivity") != null;
	}

	public static boolean hasContact() {
		return false;
	}

	public static boolean hasAdvertisement() {
		return false;
	}
}
