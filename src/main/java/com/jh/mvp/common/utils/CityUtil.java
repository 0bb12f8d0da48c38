/*
 * Builds the province and city list from two comma-separated asset files and caches it in
 * SharedPreferences through PreferenceUtils. loadProvnce reads the provinces first, then passes
 * the list and the matching raw ids to loadCity, which attaches each city to its province by list
 * index. getCitys returns the cached list when there is one, and otherwise loads the list and
 * stores it.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.mvp.start.entity.City;
import com.jh.mvp.start.entity.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityUtil {
	private static final String FILE_NAME = "citys";
	private static final String KEY_CITYS = "key_citys";

	/**
	 * 读取原始城市信息, 并加入到所属省份中
	 */
	private static List<Province> loadCity(Context context, List<Province> provinces,
                                          List<String> pIds) {
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open("cities.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String temp;
			while ((temp = br.readLine()) != null) {
				String[] array = temp.split(",");
				if (array.length >= 6) { // array[0] 城市id, array[2] 城市名称, array[5] 所属省id
					// pIds holds each province id field as read, including its first and last
					// characters, so the city's field 5 is matched in the same raw form. Cities
					// with no matching province are skipped.
					int index = pIds.indexOf(array[5]); // 该城市所属省的id
					if (index >= 0) {
						provinces.get(index)
								.getmCitys()
								.add(new City(array[0].substring(1, array[0]
										.length() - 1), array[2], array[5]
										.substring(1, array[5].length() - 1)));
					}
				}

			}
			return provinces;
		} catch (IOException e) {
			e.printStackTrace();
			// Any read error returns null for the whole list rather than a partial one.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取省份及城市信息
	 */
	public static List<Province> loadProvnce(Context context) {
		List<Province> provinces = new ArrayList<>();
		List<String> pIds = new ArrayList<>();
		InputStream pis = null;
		try {
			pis = context.getResources().getAssets().open("provinces.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(pis));
			String temp;
			while ((temp = br.readLine()) != null) {
				String[] array = temp.split(",");
				if (array.length >= 6) {
					provinces.add(new Province(array[0].substring(1,array[0].length() - 1),
							array[2]));
					// Kept unstripped and at the same index as its Province, so pIds.indexOf gives
					// that province's position in provinces.
					pIds.add(array[0]);
				}

			}
			return loadCity(context, provinces, pIds);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (pis != null) {
				try {
					pis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取城市列表，保存到SharedPreferences里
	 */
	public static List<Province> getCitys(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Object object = PreferenceUtils.getObject(sp, KEY_CITYS, null);
		List<Province> provinces = null;
		// Only a successful load is cached. A null result is returned as is, and the next call
		// reads the assets again.
		if (object == null) {
			provinces = loadProvnce(context);
			if (provinces != null) {
				// 将城市列表保存在sp里，下次进入从sp里拿
				PreferenceUtils.putObject(sp, KEY_CITYS, provinces);
			}
		} else {
			provinces = (List<Province>) object;
		}
		return provinces;
	}

}
