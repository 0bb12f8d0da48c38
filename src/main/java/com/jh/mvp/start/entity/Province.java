/*
 * Serializable holder for a province's code, its name and its list of cities; toString returns the
 * name, so an adapter showing these objects displays province names.
 */
package com.jh.mvp.start.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份信息
 */
public class Province implements Serializable {

	private static final long serialVersionUID = -8952401938278484483L;

	/** 省份编码 */
	private String mProvinceId;
	/** 省份名称 */
	private String mProvinceName;
	/** 城市集合 */
	private List<City> mCitys;

	public Province(String areaId, String areaName) {
		super();

		// Only the constructor lowercases the code, so "GD" is stored as "gd"; setmProvinceId
		// stores its argument unchanged.
		this.mProvinceId = areaId.toLowerCase();
		this.mProvinceName = areaName;
		// Starts with an empty mutable list, so cities can be added without a null check.
		this.mCitys = new ArrayList<City>();
	}

	public String getmProvinceId() {
		return mProvinceId;
	}

	public void setmProvinceId(String mProvinceId) {
		this.mProvinceId = mProvinceId;
	}

	public String getmProvinceName() {
		return mProvinceName;
	}

	public void setmProvinceName(String mProvinceName) {
		this.mProvinceName = mProvinceName;
	}

	public List<City> getmCitys() {
		return mCitys;
	}

	public void setmCitys(List<City> mCitys) {
		this.mCitys = mCitys;
	}

	@Override
	public String toString() {
		return mProvinceName.toString();
	}

}
