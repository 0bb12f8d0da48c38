/*
 * Extends the shared story DTO with six text fields, readStr, likeStr, collectStr, dowloadStr,
 * listenStr and publishTimeStr, each a bare getter and setter pair. Nothing here fills or formats
 * them, so they stay null until a caller sets them.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

import java.io.Serializable;

public class CategoryStoryDTONew extends StoryExpandDTO implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String readStr;
    private String likeStr;
    private String collectStr;
    private String dowloadStr;
    private String listenStr; 
    private String publishTimeStr;
    
    
	public String getReadStr() {
		return readStr;
	}
	public void setReadStr(String readStr) {
		this.readStr = readStr;
	}
	public String getLikeStr() {
		return likeStr;
	}
	public void setLikeStr(String likeStr) {
		this.likeStr = likeStr;
	}
	public String getCollectStr() {
		return collectStr;
	}
	public void setCollectStr(String collectStr) {
		this.collectStr = collectStr;
	}
	public String getDowloadStr() {
		return dowloadStr;
	}
	public void setDowloadStr(String dowloadStr) {
		this.dowloadStr = dowloadStr;
	}
	public String getListenStr() {
		return listenStr;
	}
	public void setListenStr(String listenStr) {
		this.listenStr = listenStr;
	}
	public String getPublishTimeStr() {
		return publishTimeStr;
	}
	public void setPublishTimeStr(String publishTimeStr) {
		this.publishTimeStr = publishTimeStr;
	}
    
     
}
