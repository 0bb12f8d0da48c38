/*
 * Describes one image load: an id, a uri, a fallback image provider, whether the network may be
 * used, a shape, and whether the target view is an image view. Instances are built only through
 * the static factories. hashCode and equals let the loader treat requests for the same source as
 * one. getKey also folds in the shape, so the same picture in two shapes gets two keys.
 * applyDefaultImage hands the fallback drawing to the provider supplied at construction.
 */
package com.jh.mvp.common.photoload;

import android.view.View;

import com.jh.mvp.common.photoload.PhotoManager.DefaultImageProvider;
import com.jh.mvp.common.photoload.PhotoManager.PhotoShapeType;
import com.jh.mvp.common.utils.LogUtils;

public class PhotoRequest {

	private final String mId;

	private final String mUri;

	private final DefaultImageProvider mDefaultProvider;

	private final boolean mAccessNetwork;

	private PhotoShapeType mShapeType;

	/**
	 * Starts as true; it becomes false only through the createFromUri overload that takes
	 * isImageView, or through setImageView.
	 */
	private boolean isImageView = true;

	/**
	 * Leaves mShapeType null, so setmShapeType must be called before getKey, which reads the
	 * shape.
	 */
	private PhotoRequest(String id, String uri,
			DefaultImageProvider defaultProvider, boolean accessNetwork) {
		mId = id;
		mUri = uri;
		mDefaultProvider = defaultProvider;
		mAccessNetwork = accessNetwork;
		this.isImageView = true;
	}

	private PhotoRequest(String id, String uri,
						 DefaultImageProvider defaultProvider, boolean accessNetwork,
						 PhotoShapeType shapeType,boolean isimgView) {
		mId = id;
		mUri = uri;
		mDefaultProvider = defaultProvider;
		mAccessNetwork = accessNetwork;
		mShapeType = shapeType;
		this.isImageView = isimgView;
	}
	

	public PhotoShapeType getmShapeType() {
		return mShapeType;
	}

	public void setmShapeType(PhotoShapeType mShapeType) {
		this.mShapeType = mShapeType;
	}



	public boolean isImageView() {
		return isImageView;
	}

	public void setImageView(boolean isImageView) {
		this.isImageView = isImageView;
	}

	public static PhotoRequest createFromId(String id, String uri,
			DefaultImageProvider defaultProvider, boolean accessNetwork) {
		return new PhotoRequest(id, uri, defaultProvider, accessNetwork);
	}

	public static PhotoRequest createFromId(String id, String uri,
			DefaultImageProvider defaultProvider, boolean accessNetwork,
			PhotoShapeType photoShapeType) {
		return new PhotoRequest(id, uri, defaultProvider, accessNetwork, photoShapeType,true);
	}
	
	public static PhotoRequest createFromUri(String uri,
			DefaultImageProvider defaultProvider, boolean accessNetwork) {
		// Every uri-only request gets this same fixed id, so two such requests are equal exactly
		// when their uris are equal.
		return new PhotoRequest("00000000-0000-0000-0000-000000000000", uri, defaultProvider,
				accessNetwork);
	}

	public static PhotoRequest createFromUri(String uri,
			DefaultImageProvider defaultProvider, boolean accessNetwork,
			PhotoShapeType photoShapeType, boolean isImageView) {
		return new PhotoRequest("00000000-0000-0000-0000-000000000000", uri, defaultProvider,
				accessNetwork, photoShapeType,isImageView);
	}

	@Override
	public int hashCode() {
		// Hashes the uri when there is one, otherwise the id. Equal requests have equal ids and
		// equal uris, so they always get the same hash.
		return mUri != null ? mUri.hashCode() : mId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof PhotoRequest) {
			PhotoRequest target = (PhotoRequest) obj;
			LogUtils.getInst().logD("BBStory", "equals mid" + mId + " URI " + mUri);
			// Both fields must match, and a null field matches only another null.
			result = areEqual(mId, target.mId) && areEqual(mUri, target.mUri);
		}
		return result;
	}

	private boolean areEqual(String _this, String that) {
		boolean isEqual = true;
		if (_this == null && that == null) {
			isEqual = true;
		}
		else if(_this == null || that == null){
			isEqual = false;
		} else {
			// For strings, compareTo returning 0 means the same characters, the same result as
			// equals.
			isEqual = _this.compareTo(that) == 0;
		}
		return isEqual;
	}

	public Object getKey() {
		// The uri is preferred over the id. For example, if the shape's value() gave 1 and the uri
		// were "a.png", the key would be "1_a.png". With no uri and id "x7", it would be "1_x7".
		return mUri == null ? mShapeType.value() + "_" + mId	: mShapeType.value() + "_" + mUri;
	}
	
	/**
	 * The caller passes the shape and the single flag per call, so one provider can serve requests
	 * of any shape.
	 */
	public void applyDefaultImage(View imageView, PhotoShapeType type, boolean issingle){
		mDefaultProvider.applyDefaultImage(imageView, type, issingle);
	}
	
	public String getmId(){
		return mId;
	}
	public boolean ismAccessNetwork(){
		return mAccessNetwork;
	}

	public String getmUri() {
		return mUri;
	}

	public DefaultImageProvider getmDefaultProvider() {
		return mDefaultProvider;
	}

}
