/*
 * Plain holder of a received gift's type id, name, picture and count. Being Serializable lets it
 * and its subclasses be carried in an Intent or Bundle.
 */
package com.jh.mvp.play.entity;

import java.io.Serializable;

/**
 * 收到的礼物：礼物类型及其数量
 */
public class GiftReturnDTO implements Serializable {
	/**
	 * Subclasses declare their own serialVersionUID; changing this one makes earlier serialized
	 * forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String Id; // 礼物类型的id
	private String Name; // 礼物名称
	private String PhotoUrl; // 礼物图片
	private int Count; // 礼物数量

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPhotoUrl() {
		return PhotoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
}
