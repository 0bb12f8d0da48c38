/*
 * Deletes the cached-file directory tree on external storage and reports whether everything was
 * removed, both to a listener and as the return value. The walk is depth-first and stops deleting
 * at the first failure.
 */
package com.jh.mvp.common.cache;

import android.content.Context;
import android.os.Environment;

import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.utils.LogUtils;

import java.io.File;

public class CacheClear 
{
	private static String CACHE_DIR = Constants.CACHE_DIR;
	private static String RECORD_DIR = 
				Environment.getExternalStorageDirectory().getPath() +"/com.jh.mvp/record";
	private static String TAG = "CacheClear";
	public interface Listener
	{
		public void onResult(boolean result);
	}
	
	//清除缓存
	public static boolean clearCache(Context context, Listener listener)
	{
		// Stays true when storage is not mounted, so the listener then hears success though
		// nothing was deleted; the listener must not be null, because it is always called.
		boolean result = true;
				
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && result)
		{
			result = deleteFile(new File(CACHE_DIR));
		}		
		listener.onResult(result);
		return result;
	}
	
	/**
	 * A path that does not exist counts as success. Example: in a directory with three files where
	 * the second fails to delete, the third file and the directory itself are kept, and false is
	 * returned.
	 */
	private static boolean deleteFile(File file)
	{
		boolean result = true;
		if(file.exists())
		{
			if(file.isFile())
			{
				if(result)
				{
					result = file.delete();
				}
				else
				{
					result = false;
				}
				
				if(!result)
				{	
					LogUtils.getInst().logV(TAG, "file "+ file.getAbsolutePath()+" can not delete");
				}
			}
			else if(file.isDirectory())
			{
				// listFiles returns null when the directory cannot be listed, which counts as a
				// failure.
				File[] files = file.listFiles();
				if(files == null)
				{
					result = false;
					files = new File[0];
				}
				for(int i=0; i<files.length; i++)
				{
					if(result)
					{
						result = deleteFile(files[i]);
					}
					else
					{
						result = false;
					}
				}
				
				if(result)
				{
					result = file.delete();
				}
				else
				{
					result = false;
				}	
			}		
		}
		return result;
	}	
}
