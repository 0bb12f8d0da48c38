/*
 * Describes one gift type (id, name, picture URL, int price and description) and can be passed
 * between Android components as a Parcelable.
 */
package com.jh.mvp.play.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 
 * 礼物列表实体 
 */
public class GiftTypeReturnDTO implements Parcelable {

	public String Id; //礼物类型的id
	public String Name;  //礼物类型名称
	public String PhotoUrl;  //礼物图片
	public int Price;  //礼物价格
	public String Description;  //礼物描述
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(Id);
		parcel.writeString(Name);
		parcel.writeString(PhotoUrl);
		parcel.writeInt(Price);
		parcel.writeString(Description);
	}
	// 实例化静态内部对象CREATOR实现接口Parcelable.Creator
	public static final Parcelable.Creator<GiftTypeReturnDTO> CREATOR = new Creator<GiftTypeReturnDTO>() {

		// 将Parcel对象转换成GiftTypeReturnDTO对象
		public GiftTypeReturnDTO createFromParcel(Parcel parcel) {
			GiftTypeReturnDTO category = new GiftTypeReturnDTO();
			category.Id = parcel.readString();
			category.Name = parcel.readString();
			category.PhotoUrl = parcel.readString();
			category.Price = parcel.readInt();
			category.Description = parcel.readString();
			return category;
		}

		// 创建指定长度的GiftTypeReturnDTO对象数组
		public GiftTypeReturnDTO[] newArray(int size) {
			return new GiftTypeReturnDTO[size];
		}

	};
	
}
