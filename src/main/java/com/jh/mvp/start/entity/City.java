package com.jh.mvp.start.entity;

import java.io.Serializable;

/**
 * 城市信息: a city of a Province, as CityUtil reads it from assets/cities.txt. Its text is the
 * city name, which the city wheel shows.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 4318934127643518273L;

	/** 城市编码 */
	private String mCityId;
	/** 城市名称 */
	private String mCityName;
	/** 所属省份编码 */
	private String mProvinceId;

	public City(String cityId, String cityName, String provinceId) {
		this.mCityId = cityId;
		this.mCityName = cityName;
		this.mProvinceId = provinceId;
	}

	public String getmCityId() {
		return mCityId;
	}

	@Override
	public String toString() {
		// Returns only the name, so a wheel or adapter that prints a City shows the name and never
		// the codes.
		return mCityName;
	}
}
