package com.jh.mvp.my.entity;

/**
 * One row of the "move to play list" dialog: a play list (or the row that creates one) and
 * whether it is the chosen one.
 */
public class PlayListSelectDTO {
	private String playlistId;
	private String playlistName;
	/**
	 * False for the row that creates a new play list rather than naming an existing one.
	 */
	private boolean isPlayList;
	private boolean isSelected;

	public String getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public boolean isPlayList() {
		return isPlayList;
	}

	public void setPlayList(boolean isPlayList) {
		this.isPlayList = isPlayList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
