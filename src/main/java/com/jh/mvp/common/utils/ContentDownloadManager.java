/*
 * Caches story text files in a directory under external public storage and reports each result
 * through a Callback. If the caller passes local bytes, they are written to one fixed local file
 * and reported at once on the calling thread. Otherwise, if a source URI is given, a background
 * thread sends an HTTP GET. The request carries the Last-Modified value stored for that story in
 * SharedPreferences as If-Modified-Since. A 304 reports the cached file, a 200 streams the body
 * into a temp file that replaces the cached file and records the new time, and any other status or
 * I/O failure reports null.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jh.mvp.BBStoryApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Description:文本内容处理管理类<br>
 */
public class ContentDownloadManager {

    private static final String STORY_EXT = ".txt";
    private static final String TEMP_EXT = ".temp";

    private static final String FILE_NAME = "story.xml";

    /**
     * Relative name that the next line resolves against the external public storage root.
     */
    private static final String CONTENT_CACHE_SDCARD_PATH = "/" + BBStoryApplication.getInst().getPackageName() + "/cache/content";

    /**
     * Computed once when the class loads; every cached file path is built as this directory plus
     * "/" plus a name.
     */
    private static final String PARENT_PATH = Environment.getExternalStoragePublicDirectory(CONTENT_CACHE_SDCARD_PATH).getAbsolutePath();

    /**
     * 10 KB copy buffer for streaming the response body to disk.
     */
    private static final int BUFFER_SIZE = 10 * 1024;

    /**
     * Milliseconds: 10 s to connect, and below 20 s of socket inactivity while reading.
     */
    private static final int CONNECTION_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 20000;

    /**
     * Request/response header pair for conditional GETs: the response's Last-Modified is saved and
     * sent back as If-Modified-Since.
     */
    private static final String HEADER_GET_REQ = "If-Modified-Since";

    private static final String HEADER_GET_RES = "Last-Modified";

    /**
     * Loaded lazily by getFromDisk; saveToDisk returns null while it is still unset.
     */
    private SharedPreferences mShare;

    /**
     * Creates the cache directory up front; the mkdirs result is ignored and later writers call
     * mkdirs again.
     */
    private ContentDownloadManager() {
        File file = new File(PARENT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static ContentDownloadManager mInstance;

    /**
     * Lazily creates the single instance; the check is repeated inside the class lock so a thread
     * that waited does not build a second one.
     */
    public static ContentDownloadManager getInst() {

        if (mInstance == null) {

            synchronized (ContentDownloadManager.class) {

                if (mInstance == null) {
                    mInstance = new ContentDownloadManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * A null or empty source becomes a null Uri, which later means no network fetch is started.
     */
    public void downloadStoryContent(Context context, String storyId, String source , byte[] localBytes, Callback callback) {
        Uri sourceUri = null;
        if (!TextUtils.isEmpty(source)) {
        	sourceUri = Uri.parse(source);
        }
        downloadStoryContent(context, storyId, sourceUri, localBytes, callback);
    }
    
    /**
     * Local bytes take priority over the network. In that case the callback runs on the caller's
     * thread; on the network path it runs on the download thread. If no file is produced and
     * sourceUri is null, the callback is never invoked.
     */
    public void downloadStoryContent(Context context, String storyId, Uri sourceUri, byte[] localBytes, Callback callback) {

        File file = isExistFromDisk(context, localBytes);

        if (file != null) {

            if (callback != null) {
                callback.onFinish(storyId, file);
            }

        } else {

            if (sourceUri != null) {

            	// Also initialises mShare, which saveToDisk needs; yields null when there is no
            	// cached file or no stored time.
            	String lastModify = getFromDisk(context, storyId);
            	
                // Starts a new thread for every request that reaches the network.
                new StoryTxtDownloadThread(storyId, callback, sourceUri, lastModify).start();

            }
        }

    }

    /**
     * 获取上次取内容的最后修改时间，以便和服务上的最新内容时间判断如果没有更新，直接从本地取文件。
     * 
     * @param context
     * @param id
     * @return
     */
    private String getFromDisk(Context context, String id) {

        String ret = null;
        if (mShare == null) {
            mShare = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        // The stored time is returned only while the cached file exists, so a removed file leads
        // to an unconditional request and a full download.
        File lFile = new File(PARENT_PATH + "/" + id + STORY_EXT);

        if (lFile.exists()) {
            ret = mShare.getString(id, null);
        }

        return ret;
    }

    /**
     * Writes the given bytes to local.txt on every call, overwriting it; all stories share this
     * one file.
     */
    private File isExistFromDisk(Context context, byte[] localBytes) {

        File fileId = null;

        if (localBytes == null) {
            return null;
        }

        File file = new File(PARENT_PATH);

        if (!file.exists()) {
            file.mkdirs();
        }

        fileId = new File(PARENT_PATH + "/local" + STORY_EXT);

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileId));
            // The bytes are decoded with the platform default charset, and FileWriter encodes with
            // the default charset as well.
            bw.write(new String(localBytes));
            bw.close();
        } catch (Exception e) {
        }

        // A write failure is swallowed above; null is returned only when the file does not exist
        // afterwards.
        if (!fileId.exists()) {
            fileId = null;
        }

        return fileId;
    }

    /**
     * 保存到本地
     * 
     * @param id
     * @param inStream
     * @param lastModify
     * @return
     */
    private synchronized File saveToDisk(String id, InputStream inStream, String lastModify) {

        // mShare is set by getFromDisk before any download thread starts.
        if (mShare == null || inStream == null) {
            return null;
        }

        OutputStream outStream = null;

        File rFile = null;

        File file = new File(PARENT_PATH);

        if (!file.exists()) {
            file.mkdirs();
        }

        // The body goes to id.temp first, so an interrupted download never replaces the existing
        // id.txt.
        File tempFile = new File(PARENT_PATH + "/" + id + TEMP_EXT);

        byte[] tempByte = new byte[BUFFER_SIZE];
        int len = 0;

        try {
            outStream = new FileOutputStream(tempFile);

            // Copies chunk by chunk until read reports end of stream (-1).
            while ((len = inStream.read(tempByte)) > 0) {
                outStream.write(tempByte, 0, len);
            }

            outStream.flush();

            rFile = new File(PARENT_PATH + "/" + id + STORY_EXT);

            // The old file is deleted before the rename because File.renameTo onto an existing
            // target is platform-dependent. Its stored time goes with it, so no time outlives its
            // file.
            if (rFile.exists()) {
                boolean result = rFile.delete();
                if (result) {
                    mShare.edit().remove(id).commit();
                }
            }

            // On success the new Last-Modified is stored, possibly "". A stored "" makes the next
            // request unconditional, because the thread only sends the header for a non-empty
            // value.
            boolean result = tempFile.renameTo(rFile);

            if (result) {
                mShare.edit().putString(id, lastModify).commit();
            } else {
                rFile = null;
            }

        } catch (FileNotFoundException e) {

            // Opening the temp file failed before rFile was assigned, so null is returned.
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

            // Removes the partial temp file after a failed copy.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            rFile = null;

        } finally {

            // Closes the input stream too, so once called this method owns the HTTP entity stream.
            try {

                if (outStream != null) {
                    outStream.close();
                }
                inStream.close();

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        return rFile;
    }

    /**
     * 页面用的回调；参数1，为故事ID； 参数2，内容所在文件，失败时为null。
     * 
     */
    public interface Callback {
        /**
         * Receives the file holding the content, or null on failure.
         */
        public void onFinish(String id, File result);
    }

    /**
     * Inner class so run() can use saveToDisk and the shared paths.
     */
    class StoryTxtDownloadThread extends Thread {

        private Callback mCallback;
        private Uri mUri;
        private String mStoryId;
        private String mLastTime;

        public StoryTxtDownloadThread(String id, Callback callback, Uri uri, String last) {
            mStoryId = id;
            mCallback = callback;
            mUri = uri;
            mLastTime = last;

            // A null callback is replaced with a no-op so run() can call it without checks.
            if (mCallback == null) {
                mCallback = new Callback() {

                    @Override
                    public void onFinish(String id, File result) {
                    }
                };
            }
        }

        @Override
        public void run() {

            File tempFile = null;

            // A new client is built for each download, with the timeouts set below.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
            httpClient.setParams(httpParams);

            HttpGet httGet = new HttpGet(mUri.toString());
            
            // The header is sent only for a non-empty stored time.
            if (mLastTime != null && mLastTime.length() > 0) {
                httGet.setHeader(HEADER_GET_REQ, mLastTime);
            }

            try {

                HttpResponse res = httpClient.execute(httGet);

                int resCode = res.getStatusLine().getStatusCode();

                // The server reports no change since the stored time, so the existing cached path
                // is reported without reading a body.
                if (resCode == HttpStatus.SC_NOT_MODIFIED) {//304
                    tempFile = new File(PARENT_PATH + "/" + mStoryId + STORY_EXT);
                    mCallback.onFinish(mStoryId, tempFile);
                    return;
                } else if (resCode == HttpStatus.SC_OK) {//200
                    // A missing Last-Modified header stores "", which disables the conditional
                    // header on the next request.
                    Header head = res.getFirstHeader(HEADER_GET_RES);
                    String lastTime = "";
                    if (head != null) {
                        lastTime = head.getValue();
                    }
                    // saveToDisk closes the entity stream and returns null if saving failed, and
                    // the callback passes that null on.
                    tempFile = saveToDisk(mStoryId, res.getEntity().getContent(), lastTime);
                    mCallback.onFinish(mStoryId, tempFile);
                    return;
                }else{
            		// Any status other than 200 or 304 counts as failure.
            		mCallback.onFinish(mStoryId, null);
            		return;
                }

            } catch (ClientProtocolException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            }

            // Reached only after an exception, since every status branch returns.
            mCallback.onFinish(mStoryId, null);
        }
    }
}
