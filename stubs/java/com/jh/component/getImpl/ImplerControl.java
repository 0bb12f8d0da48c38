/*
 * Stand-in for the maker's component registry (com.jh.component.getImpl.ImplerControl): finds the
 * implementation of a component's interface by class name through DependencyManage. Its table
 * holds the components built into this app (the gold module's red paper view); every other
 * lookup (contact/chat) answers null, which the callers treat as "component absent".
 */
package com.jh.component.getImpl;

import com.jh.dependencyManage.DependencyManage;

import java.util.HashMap;
import java.util.Map;

public class ImplerControl {

	private static ImplerControl instance;

	/** "component/Interface" to implementing class name. */
	private final Map<String, String> impls = new HashMap<String, String>();

	private ImplerControl() {
		impls.put("gold/IstartRedPaperView", "com.pelmedor.gold.StartRedPaperViewImpl");
	}

	public static synchronized ImplerControl getInstance() {
		if (instance == null) {
			instance = new ImplerControl();
		}
		return instance;
	}

	/**
	 * A new instance of the implementation of the component's interface, or null when there is
	 * none. param is not used.
	 */
	public Object getImpl(String component, String interfaceName, Object param) {
		String className = impls.get(component + "/" + interfaceName);
		if (className == null) {
			return null;
		}
		return DependencyManage.newInstance().getInstance(className);
	}
}
