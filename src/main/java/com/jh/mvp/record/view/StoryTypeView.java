/*
 * A TextView that also carries a story type id string, which callers set and read back; it adds no
 * other behaviour.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StoryTypeView extends TextView {
	private String mStoryId;

	public StoryTypeView(Context context) {
		super(context);
	}
	
	public StoryTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setStoryTypeId(String id) {
		mStoryId = id;
	}
	
	public String getStoryTypeId() {
		return mStoryId;
	}

}
