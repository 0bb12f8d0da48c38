package com.jh.mvp.my.entity;

/**
 * One of the user's play lists ("story types") as the server lists them (GetExtPlaylists, read by
 * Gson, so the field names are the JSON keys) and as MyDbService keeps them. IsSystem: 1 for the
 * four built-in lists, 0 for the user's own, 2 for the screen's action rows; IsUpload: 1 once
 * the list exists at the server.
 */
public class ExtPlayList {
	/**
	 * The capitalised field names are the JSON keys Gson reads, so renaming a field stops it being
	 * filled from the server answer.
	 */
	private String Id;
	private String Name;
	private int Count;
	/**
	 * Rows with IsSystem 2 get no id; MyBaseFragment only adds them to the shown list.
	 */
	private int IsSystem;
	private int IsUpload;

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

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public int getIsSystem() {
		return IsSystem;
	}

	public void setIsSystem(int isSystem) {
		IsSystem = isSystem;
	}

	public int getIsUpload() {
		return IsUpload;
	}

	public void setIsUpload(int isUpload) {
		IsUpload = isUpload;
	}
}
