// Stand-in for the maker's common component: com.jh.common.app.application.AppSystem
// (the process-wide holder of the app's context, app id and package name).
package com.jh.common.app.application;

import android.content.Context;
import android.content.res.AssetManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.io.InputStreamReader;

public class AppSystem {

	private static AppSystem instance;

	private Context context;
	private String appId;

	private AppSystem() {
	}

	public static synchronized AppSystem getInstance() {
		if (instance == null) {
			instance = new AppSystem();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getPackageName() {
		return context == null ? null : context.getPackageName();
	}

	/**
	 * The app's label.
	 */
	public String getAPPName() {
		return context == null ? null
				: context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The app id is the "appId" entry of assets/appId.xml.
	 */
	public String getAppId() {
		if (appId == null) {
			appId = readXMLFromAssets("appId.xml", "appId");
		}
		return appId;
	}

	/**
	 * Returns the text of the first element named key in the given XML file of the assets, or
	 * null when the file or the element is missing.
	 */
	public String readXMLFromAssets(String fileName, String key) {
		if (context == null) {
			return null;
		}
		AssetManager assets = context.getAssets();
		InputStream in = null;
		try {
			in = assets.open(fileName);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(in, "UTF-8"));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
					return parser.nextText().trim();
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
