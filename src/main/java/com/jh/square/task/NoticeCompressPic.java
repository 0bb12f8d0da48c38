/*
 * Compresses a set of picture paths in the background and hands the resulting paths to a callback.
 * doTask fills upPicPath in input order, and success passes that list as the callback's Object
 * argument.
 */
package com.jh.square.task;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeCompressPic extends BaseTask{
	
	private String[] urls;
	private ITaskCallBack callback;
	private List<String> upPicPath = new ArrayList<String>();
	public NoticeCompressPic(ITaskCallBack callback,String...urls){
		this.urls=urls;
		this.callback=callback;
	}

	@Override
	public void doTask() throws JHException {
		// Each compressed path lands at the same index as its input; with no urls the callback
		// gets an empty list.
		for(int i=0;i<urls.length;i++){
				String picPath=urls[i];
				upPicPath.add(FileUtils.compressPic(picPath));
		}
	}

	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if(callback!=null){
			callback.fail();
		}
	}

	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.success(upPicPath);
		}
	}

}
