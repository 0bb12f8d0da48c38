package com.jh.mvp.common.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Small helpers over SharedPreferences. Objects are stored as the Base64 text of their Java
 * serialization, so only Serializable values can be kept.
 */
public class PreferenceUtils {

	public static void putString(SharedPreferences sp, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		sp.edit().putString(key, value).commit();
	}

	public static String getString(SharedPreferences sp, String key) {
		// A missing key gives "" rather than null.
		return sp.getString(key, "");
	}

	/**
	 * The set handed out by SharedPreferences must not be modified, so a copy is returned and a
	 * copy is stored.
	 */
	public static Set<String> getStringSet(SharedPreferences sp, String key, Set<String> defValues) {
		Set<String> values = sp.getStringSet(key, null);
		return values == null ? defValues : new HashSet<String>(values);
	}

	public static void putStringSet(SharedPreferences sp, String key, Set<String> values) {
		sp.edit().putStringSet(key, values == null ? null : new HashSet<String>(values)).commit();
	}

	public static void putObject(SharedPreferences sp, String key, Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The object must be Serializable; anything else throws ClassCastException from this
			// method, since only IOException is caught.
			oos.writeObject((Serializable) object);
			oos.close();
			// Base64, because SharedPreferences stores only text.
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Object getObject(SharedPreferences sp, String key, Object defValue) {
		String text = sp.getString(key, null);
		if (text == null) {
			// An absent key gives the default; data that can't be read also falls back to it
			// below.
			return defValue;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(text, Base64.DEFAULT)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return defValue;
	}
}
