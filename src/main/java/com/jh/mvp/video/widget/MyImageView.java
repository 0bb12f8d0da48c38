/*
 * Draws an audio or video icon on top of the normal image when the stored media type matches one
 * of those two values. setMediatType stores the type and invalidates the view. onDraw then draws
 * the image first, picks the icon, sets its bounds from the measured size, and draws the icon over
 * the image.
 */
package com.jh.mvp.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jh.mvp.R;
import com.jh.mvp.story.util.StoryUtil;

public class MyImageView extends ImageView {
	private Drawable mDrawable;
	private int mMediaType;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Picks the overlay icon for the media type and centres it at half the view size.
	private void initDrawable(Context context) {
		
		if (mMediaType == StoryUtil.MediaType.video.value()) {
			mDrawable = context.getResources().getDrawable(R.drawable.local_video_show);
		} else if (mMediaType == StoryUtil.MediaType.audio.value()) {
			mDrawable = context.getResources().getDrawable(R.drawable.local_audio_show);
		}
		// Bounds are recomputed on every draw, so they follow size changes. For example, a 200x100
		// view gives the box (50,25)-(150,75).
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		int left = (int) (width / 4);
		int top = (int) (height / 4);
		int right = (int) (left + (getMeasuredWidth() / 2));
		int bottom = (int) (top + (getMeasuredHeight() / 2));
		mDrawable.setBounds(left, top, right, bottom);
	}
	
	public void setMediatType(int mediatType) {
		mMediaType = mediatType;
		// Redraws the view so the overlay matches the new type.
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMediaType == StoryUtil.MediaType.audio.value() || mMediaType == StoryUtil.MediaType.video.value()) {
			initDrawable(getContext());
			mDrawable.draw(canvas);
		}
		
	}

}
