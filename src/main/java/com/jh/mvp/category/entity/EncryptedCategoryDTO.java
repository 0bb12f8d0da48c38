package com.jh.mvp.category.entity;

/**
 * A category locked with a password, as the server lists it in EncryptedCategoryDir (a key and
 * value pair, read by Gson): Key is the category id, Value the MD5 of its password. IsOpen is
 * kept on the device: 1 once the right password was given, 0 while the category is shut.
 */
public class EncryptedCategoryDTO {
	/**
	 * These field names are the keys Gson fills them from. Renaming a field changes which JSON key
	 * it is read from.
	 */
	private String Key;
	private String Value;
	private int IsOpen;

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public int getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(int isOpen) {
		IsOpen = isOpen;
	}
}
