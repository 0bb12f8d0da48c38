/*
 * Read-only record of one photo request, holding the URI, a story ID, whether the network may be
 * used, and the shape to draw it in.
 */
package com.jh.mvp.common.photoload;

import com.jh.mvp.common.photoload.PhotoManager.PhotoShapeType;

public class PhotoInfo {
	private String mUri;
	private String mStoryID;
	private boolean mAccessNetwork;
	private PhotoShapeType mShapeType;
	/**
	 * Defaults the shape to quadrate, so the image keeps square corners.
	 */
	public PhotoInfo(String uri, String storyID, boolean accessNetwork){
		mUri = uri;
		mStoryID = storyID;
		mAccessNetwork = accessNetwork;
		mShapeType = PhotoShapeType.quadrate;
	}
	
	/**
	 * laodType is stored as given, including null.
	 */
	public PhotoInfo(String uri, String storyID, boolean accessNetwork, PhotoShapeType laodType){
		mUri = uri;
		mStoryID = storyID;
		mAccessNetwork = accessNetwork;
		mShapeType = laodType;
	}
	
	public String getmUri() {
		return mUri;
	}

	public String getmStoryID() {
		return mStoryID;
	}
	
	public boolean ismAccessNetwork() {
		return mAccessNetwork;
	}
	
	public PhotoShapeType getmShapeType(){
		return mShapeType;
	}
}
