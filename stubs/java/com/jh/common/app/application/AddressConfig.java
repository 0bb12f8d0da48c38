// Stand-in for the maker's common component: com.jh.common.app.application.AddressConfig
// (the server addresses of the app). Every address is read from assets/address.properties: the
// "server=" line gives the server base, each KEY line reads "KEY={server}/KEY/". {server} is
// replaced by the Java system property "address.server" when it is set, else by the server line.
package com.jh.common.app.application;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AddressConfig {

	private static final String FILE_NAME = "address.properties";
	private static final String SERVER_PLACEHOLDER = "{server}";

	private static AddressConfig instance;

	private Properties properties;

	private AddressConfig() {
	}

	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			instance = new AddressConfig();
		}
		return instance;
	}

	private synchronized Properties load() {
		if (properties == null) {
			Context context = AppSystem.getInstance().getContext();
			if (context == null) {
				return new Properties();
			}
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = context.getAssets().open(FILE_NAME);
				p.load(new InputStreamReader(in, "UTF-8"));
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
			properties = p;
		}
		return properties;
	}

	public String getAddress(String key) {
		Properties p = load();
		String value = p.getProperty(key);
		if (value == null) {
			return null;
		}
		String server = System.getProperty("address.server");
		if (server == null || server.length() == 0) {
			server = p.getProperty("server", "");
		}
		return value.replace(SERVER_PLACEHOLDER, server);
	}

	public String getGameAddress() {
		return getAddress("GameAddress");
	}

	public String getGoldAddress() {
		return getAddress("GoldAddress");
	}

	public String getFileServerAddress() {
		return getAddress("FileServerAddress");
	}
}
