/*
 * Static helpers for the video screens that format durations and resolve a video's playable path
 * from a local copy or the file server. Others show toasts, move the soft keyboard, check
 * orientation and decode images downsampled toward 480x800. The methods work independently except
 * that all showToast overloads share mToast, created from the first Context passed and reused
 * afterwards.
 */
package com.jh.mvp.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;

import java.io.File;
import java.io.Serializable;

public class Utils {
    
    private static final float MAX_WIDTH = 480f;
    
    private static final float MAX_HEIGHT = 800f;
    
    private static final int HOUR = 3600;
    
    private static final int MINUTE = 60;
    
    private static final int SHOW_LEVEL = 1;
    
    private static final String FILE_SCHEME = "file://";
    
    /**
     * One Toast reused by every showToast call, so a new message changes the text of the same
     * toast; it keeps the Context of the first call.
     */
    private static Toast mToast;
    
    private Utils() {
    }

    /**
     * time is in seconds and is split by integer division: 3725 gives 1 h, 2 min, 5 s and uses
     * details_hms, while 125 gives 0 h, so details_ms receives 2 and 5.
     */
    public static String formatDuration(Context context, int time) {
        int hour = time / HOUR;
        int minute = (time - hour * HOUR) / MINUTE;
        int second = time - (hour * HOUR + minute * MINUTE);
        String value = "";
        if (hour == 0) {
            value = String.format(context.getString(R.string.details_ms), minute, second);
        } else {
            value = String.format(context.getString(R.string.details_hms), hour, minute, second);
        }
        
        return value;
    }

    /**
     * 根据URL地址获取文件本地地址
     * 
     * @param videoUrl 文件服务器地址
     * @param localVideo 本地文件路径
     * @return 文件本地地址
     */
    public static String getMediaPath(String videoUrl, String localVideo) {
        String path = null;
        // A server URL takes precedence: its local copy is looked up in FileDBService for the last
        // logged-in user, and localVideo is used only when videoUrl is empty.
        if (!TextUtils.isEmpty(videoUrl)) {
            FileDBService fileDB = new FileDBService(BBStoryApplication.getInst());
            path = fileDB.getLocalUrl(ILoginService.getIntance().getLastUserId(), videoUrl);
        } else if (!TextUtils.isEmpty(localVideo)) {
            path = localVideo;
        }
        
        // 判断本地文件是否存在
        if (path == null || !(new File(path).exists())) {
            path = videoUrl;
        } else {
            path = Uri.fromFile(new File(path)).toString();
        }
        
        if (path == null || !path.startsWith(FILE_SCHEME)) {
            path = UrlHelpers.getOriginalFileUrl(videoUrl, FileServicerType.videoStream);
        }
        
        LogUtils.getInst().logD("getPathStory", "file path === " + path);
        return path;
    }
    
    /**
     * 文件是否为本地文件
     * 
     * @param intentData 文件Uri
     * @return true:本地文件，false:服务器文件
     */
    public static boolean isLocalFile(Uri intentData) {
        if (intentData != null) {
            String schemes = intentData.getPath();
            if (schemes != null && schemes.startsWith(FILE_SCHEME)) {
                return true;
            } else {
                File file = new File(schemes);
                if (file.exists() && file.isFile()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Toast显示
     * 
     * @param mContext Context
     * @param content 显示的内容
     */
    public static void showToast(Context mContext, Serializable content) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        // A String is used as text and an Integer as a string resource id; the text is set first,
        // and the toast is not shown when that text is empty.
        if (content instanceof String) {
            mToast.setText((String)content);
            if (TextUtils.isEmpty((String)content)) {
                return;
            }
        } else {
            // Any other Serializable leaves the text unchanged, so the toast shows whatever it
            // last held.
            if (content instanceof Integer) {
                mToast.setText((Integer)content);
                if (TextUtils.isEmpty((mContext.getResources()
                    .getString((Integer)content)))) {
                    return;
                }
            }
        }
        
        mToast.show();
    }
    
    /**
     * Toast显示
     * 
     * @param mContext Context
     * @param content 显示的内容
     */
    public static void showToast(Context mContext, Serializable content, int level) {
        // SHOW_LEVEL is 1, so only levels 0 or below reach the toast, e.g. level 0 shows and level
        // 1 is skipped.
        if (level < SHOW_LEVEL) {
            showToast(mContext, content);
        }
        
    }
    
    /**
     * Toast显示
     * 
     * @param mContext Context
     * @param content 显示的内容
     */
    public static void showToast(Context mContext, Serializable content, boolean isLong) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        if (content instanceof String) {
            mToast.setText((String)content);
            if (TextUtils.isEmpty((String)content)) {
                return;
            }
        } else {
            if (content instanceof Integer) {
                mToast.setText((Integer)content);
                if (TextUtils.isEmpty((mContext.getResources()
                    .getString((Integer)content)))) {
                    return;
                }
            }
        }
        // The long duration stays on the shared toast, and the two-argument overload never resets
        // it, so later calls also show for the long duration.
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
    
    /**
     * 隐藏输入法
     * 
     * @param mContext Context
     * @param windowToken IBinder
     */
    public static void hideInputMethod(Context mContext, IBinder windowToken) {
        InputMethodManager inputMethodManager =
            (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * 显示输入法
     * 
     * @param mContext Context
     * @param view View
     */
    public static void showInputMethod(final Context mContext, final View view) {
        final InputMethodManager imm =
            (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling forces the keyboard up only when showSoftInput alone is ignored.
        if (!imm.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS)) {
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
        }
    }
    
    /**
     * 是否是横屏
     * 
     * @return 屏幕方向 true 横屏 false 竖屏
     */
    public static boolean isLand(Context mContext) {
        WindowManager mWm;
        // Defaults to landscape when mContext is null; a square display counts as portrait because
        // width <= height.
        boolean islan = true;
        if (mContext != null) {
            mWm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            Display d = mWm.getDefaultDisplay();
            if (d.getWidth() <= d.getHeight()) {
                islan = false;
            }
        }
        
        return islan;
        
    }

    /**
     * 获取压缩过的图片
     * 
     * @param srcPath 源文件路径
     * @return Bitmap
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        // This first decode loads no pixels and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = MAX_HEIGHT;
        float ww = MAX_WIDTH;
        
        int be = 1;
        // Scales by the longer side against 480x800 using integer division, e.g. a 1920x1080 image
        // gives 1920/480 = 4; a square image is scaled by its width.
        if (w >= h && w > ww) {
            be = (int)(newOpts.outWidth / ww);
        } else {
            if (w < h && h > hh) {
                be = (int)(newOpts.outHeight / hh);
            }
        }
        if (be <= 0) {
            be = 1;
        }
        // The decoder rounds inSampleSize down to a power of two, e.g. 1440x900 gives 1440/480 =
        // 3, which decodes at half size as 720x450.
        newOpts.inSampleSize = be;
        
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 减少像素
        newOpts.inPurgeable = true;
        // 同时设置才会有效
        newOpts.inInputShareable = true;
        
        // The second decode reads the pixels at the chosen sample size and returns null if the
        // file cannot be decoded.
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }
}
