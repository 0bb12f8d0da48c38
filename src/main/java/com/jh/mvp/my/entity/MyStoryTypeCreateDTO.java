/*
 * Pairs a series name with a list of playlist entries, each entry an id plus a double order. The
 * list is stored by reference and may be null.
 */
package com.jh.mvp.my.entity;

import java.util.List;

public class MyStoryTypeCreateDTO {
	private String Name;//题材系列名
	private List<PlaylistEntryDTO> StoryVersions;
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public List<PlaylistEntryDTO> getStoryVersions() {
		return StoryVersions;
	}
	public void setStoryVersions(List<PlaylistEntryDTO> storyVersions) {
		StoryVersions = storyVersions;
	}
	
}
