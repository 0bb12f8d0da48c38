/*
 * Stand-in for the maker's menu component (com.jh.menu.MenuConfig): reads the menu file from the
 * app's assets. The file is XML: <menu><item id=".." name=".." icon=".." url=".." class=".."
 * moreentry="0|1" any-other="..."/>...</menu>; attributes other than these become the item's
 * custom values.
 */
package com.jh.menu;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MenuConfig {

	private static MenuConfig instance;

	private String cfgPath = "menuitem.xml";
	private final List<JHMenuItem> items = new ArrayList<JHMenuItem>();

	public static synchronized MenuConfig getInstance() {
		if (instance == null) {
			instance = new MenuConfig();
		}
		return instance;
	}

	/** The menu file's path inside the assets. */
	public void setCfgPath(String cfgPath) {
		this.cfgPath = cfgPath;
	}

	/** (Re)reads the menu file; a missing or broken file leaves no items. */
	public void init(Context context) {
		items.clear();
		InputStream in = null;
		try {
			in = context.getAssets().open(cfgPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					items.add(readItem(parser));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			items.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private JHMenuItem readItem(XmlPullParser parser) {
		JHMenuItem item = new JHMenuItem();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if ("id".equals(name)) {
				item.setId(value);
			} else if ("name".equals(name)) {
				item.setName(value);
			} else if ("icon".equals(name)) {
				item.setIcon(value);
			} else if ("url".equals(name)) {
				item.setURL(value);
			} else if ("class".equals(name)) {
				item.setClassName(value);
			} else if ("moreentry".equals(name)) {
				item.setMoreentry(value);
			} else {
				item.getCustomValues().put(name, value);
			}
		}
		return item;
	}

	/** The bottom bar's entries (moreentry "0"), in file order. */
	public List<JHMenuItem> getMainMenuItemList() {
		List<JHMenuItem> result = new ArrayList<JHMenuItem>();
		for (JHMenuItem item : items) {
			if ("0".equals(item.getMoreentry())) {
				result.add(item);
			}
		}
		return result;
	}
}
