/*
 * Saves an image from a network url or a local path into Constants.STORAGE_PATH_IMG and tells the
 * user with a toast. doTask decodes the bitmap and stores the saved file's path in targetFile.
 * success shows that path in its message and asks FileUtils to scan it, while fail shows a failure
 * message.
 */
package com.jh.square.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.image.ImageLoader;
import com.jh.exception.JHException;
import com.jh.square.Constants;
import com.jh.square.R;
import com.jh.square.util.FileUtils;

import java.io.File;

public class SaveImageTask extends BaseTask{
	private String filepath;
	private String targetFile;
	private Context context;
	public SaveImageTask(String filepath,Context context){
		this.filepath=filepath;
		this.context=context;
	}
	@Override
	public void doTask() throws JHException {
		File from=null;
		Bitmap bm=null;
		// Network urls go through ImageLoader and anything else is read as a file path; both calls
		// pass Integer.MAX_VALUE as the bounds.
		if(URLUtil.isNetworkUrl(filepath)){
			bm =ImageLoader.getInstance(getContext()).getBitmap(filepath, Integer.MAX_VALUE, Integer.MAX_VALUE);
		}else{
			from=new File(filepath);
			bm = ImageFactory.getFileBitmap(filepath, Integer.MAX_VALUE, Integer.MAX_VALUE,
					AppSystem.getInstance().getContext());
		}
		targetFile=FileUtils.saveToSDCard(Constants.STORAGE_PATH_IMG, bm,null);
	}

	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		String message=context.getString(R.string.square_str_toast_save_img_fail);
		showToast(message);
	}

	@Override
	public void success() {
		String message=context.getString(R.string.square_str_toast_save_img);
		// The success string is a format whose argument is the saved file's path.
		showToast(String.format(message, targetFile));
		FileUtils.scanImage(targetFile, context);
	}
	public void showToast(String message){
		BaseToastV.getInstance(context).showToastShort(message);
	}
	
}
