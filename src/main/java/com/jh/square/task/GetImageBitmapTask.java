/*
 * Loads a bitmap for a url in a background task and reports it through an ITaskCallBack. The size
 * bounds come either from the screen size given by ImageLoader or from the caller. doTask fills
 * the bitmap field, then success or fail forwards the outcome.
 */
package com.jh.square.task;

import android.graphics.Bitmap;

import com.jh.app.util.BaseTask;
import com.jh.common.image.ImageLoader;
import com.jh.exception.JHException;

public class GetImageBitmapTask extends BaseTask{
	private String url;
	private int width;
	private int height;
	private Bitmap bitmap;
	private ITaskCallBack callBack;
	/**
	 * This constructor uses ImageLoader's screen width and height as the decode bounds.
	 */
	public GetImageBitmapTask(String url,ITaskCallBack callBack){
		width=ImageLoader.getInstance(getContext()).getScreenWidth();
		height=ImageLoader.getInstance(getContext()).getScreenHeight();
		this.url=url;
		this.callBack=callBack;
	}
	public GetImageBitmapTask(String url,int width,int height,ITaskCallBack callBack){
		this.width=width;
		this.height=height;
		this.url=url;
		this.callBack=callBack;
	}
	@Override
	public void doTask() throws JHException {
		bitmap=ImageLoader.getInstance(getContext()).getBitmap(url,width,height);
	}
	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if(callBack!=null){
			callBack.fail();
		}
	}
	@Override
	public void success() {
		super.success();
		// A task that finishes with a null bitmap is reported as fail(), so callers see success
		// only when they have a bitmap.
		if(bitmap!=null){
			if(callBack!=null){
				callBack.success(bitmap);
			}
		}else{
			if(callBack!=null){
				callBack.fail();
			}
		}
	}

}
