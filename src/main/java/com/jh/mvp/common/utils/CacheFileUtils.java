package com.jh.mvp.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list in a file of the app's cache folder (Java serialization), so a screen can show the
 * last page at once on its next start. The list is written as an ArrayList whatever its kind (a
 * subList included), and read back as one.
 */
public class CacheFileUtils {

	public static void saveCacheToFile(Context context, List<?> list, String fileName) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), fileName)));
			// Copied into an ArrayList because the given list's own class may not be Serializable,
			// e.g. a subList view.
			oos.writeObject(new ArrayList<Object>(list));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The saved list, or null when there is none or it can't be read.
	 */
	public static Object readCaheFromFile(Context context, String fileName) {
		File file = new File(context.getCacheDir(), fileName);
		// A missing file is the usual case on first start and gives null without logging.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			// The caller casts the result; a stored class that can no longer be read ends in the
			// catches below and gives null.
			return ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
