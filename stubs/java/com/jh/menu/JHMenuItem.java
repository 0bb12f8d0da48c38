/*
 * Stand-in for the maker's menu component (com.jh.menu.JHMenuItem): one entry of the menu file
 * that MenuConfig reads.
 */
package com.jh.menu;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JHMenuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String icon = "";
	private String URL = "";
	private String className = "";
	private String moreentry = "0";
	private HashMap<String, Object> customValues = new HashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** A drawable name, or "assets/<file>" for a picture in the app's assets. */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		this.URL = url;
	}

	/** The activity that the default click handler opens, if any. */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/** "0" for an entry of the bottom bar, "1" for an entry of the "more" list. */
	public String getMoreentry() {
		return moreentry;
	}

	public void setMoreentry(String moreentry) {
		this.moreentry = moreentry;
	}

	/** Further attributes of the entry in the menu file, by name (e.g. "relationId"). */
	public Map<String, Object> getCustomValues() {
		return customValues;
	}
}
