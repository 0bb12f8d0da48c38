/*
 * Wraps android.util.Log, appending "-->" to each tag and filtering by level: a method logs only
 * when TYPE is greater than its level constant, which runs from V (5) down to E (1). With TYPE 6
 * every level logs, while a TYPE of 2 would leave only e. td ignores TYPE and logs at debug under
 * the default TAG whenever showTD is true.
 */
package com.jh.mvp.video.util;

import android.util.Log;

public class Logger {
    
    public static final String TAG = "Tag";

    public static final boolean showTD = true;
    
    public static final Integer TYPE = 6;
    
    private static final Integer V = 5;
    
    private static final Integer D = 4;
    
    private static final Integer I = 3;
    
    private static final Integer W = 2;
    
    private static final Integer E = 1;
    
    public static void v(final String tag, String msg) {
        if (TYPE > V) {
            Log.v(tag + "-->", msg);
        }
    }
    
    public static void d(final String tag, String msg) {
        if (TYPE > D) {
            Log.d(tag + "-->", msg);
        }
        
    }
    
    public static void i(final String tag, String msg) {
        if (TYPE > I) {
            Log.i(tag + "-->", msg);
        }
        
    }
    
    public static void w(final String tag, String msg) {
        if (TYPE > W) {
            Log.w(tag + "-->", msg);
        }
    }
    
    public static void e(final String tag, String msg) {
        if (TYPE > E) {
            Log.e(tag + "-->", msg);
        }
    }
    
    /**
     * 使用默认TAG输出debug日志
     */
    public static void td(final String msg) {
    	if (showTD) {
    		Log.d(TAG + "-->", msg);
    	}
    }
}
