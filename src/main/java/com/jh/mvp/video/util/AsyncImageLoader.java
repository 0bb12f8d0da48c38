/*
 * Extracts a thumbnail frame from a video source on a pool of up to ten worker threads and hands a
 * downsampled bitmap back through ImageDownloadedCallBack on the thread that called loadImage.
 * Each loadImage call queues one task that reads a frame with MediaMetadataRetriever, re-encodes
 * it as PNG, decodes it at a quarter of its width and height, and posts it to a Handler made in
 * loadImage. shutDownThreadPool stops the pool and sets it to null, so loadImage must not be
 * called again on that instance.
 */
package com.jh.mvp.video.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.jh.mvp.common.view.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class AsyncImageLoader {
    
    /**
     * 线程池中线程的最大个数为10.
     */
    private static final int MAX_THREAD_NUM = 10;
    
    /**
     * Decoding with inSampleSize 4 keeps a quarter of each dimension, e.g. a 1280x720 frame
     * becomes 320x180.
     */
    private static final int SAMPLE_SIZE = 4;
    
    private static final int MSG_WHAT = 111;
    
    /**
     * PNG is lossless, so the encoder ignores this quality value.
     */
    private static final int QUALITY = 100;
    
    private ExecutorService threadPools = null;
    
    public AsyncImageLoader() {
        threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }
    
    /**
     * Returns null on both paths; the bitmap reaches the caller only through the callback, and
     * nothing is delivered for an empty URL or a failed extraction.
     */
    public Bitmap loadImage(final RoundedImageView imageView, final String imageUrl,
            final ImageDownloadedCallBack imageDownloadedCallBack) {
        if (imageUrl == null || imageUrl.equals("")) {
            // 地址为空时不加载
            return null;
        } else {
            // The Handler binds to the Looper of the thread calling loadImage, so the callback
            // runs there; calling from a thread without a Looper throws.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // With a null callback the bitmap is simply dropped.
                    if (msg.what == MSG_WHAT && imageDownloadedCallBack != null) {
                        Bitmap bmp = (Bitmap)msg.obj;
                        imageDownloadedCallBack.onImageDownloaded(imageView, bmp);
                    }
                }
            };
            // This Thread is only submitted to the pool as a Runnable and is never started itself.
            Thread thread = new Thread() {
                @SuppressWarnings("deprecation")
                public void run() {
                    Bitmap minBit = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        if (imageUrl != null) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();// 制定压缩尺寸
                            opts.inSampleSize = SAMPLE_SIZE;
                            retriever.setDataSource(imageUrl);
                            // A negative time lets the retriever choose a representative frame.
                            Bitmap bitmap = retriever.getFrameAtTime(-1);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Round-tripping through PNG bytes lets inSampleSize take effect,
                            // since sampling only applies while decoding.
                            bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, baos);
                            minBit =
                                BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                                    baos.toByteArray().length, opts);
                            // The full-size frame is recycled once the smaller copy exists.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // 回收某个位图
                                bitmap.recycle();
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        // Assume this is a corrupt video file
                    } catch (RuntimeException ex) {
                        // Assume this is a corrupt video file.
                    } finally {
                        try {
                            // release runs on every path so the retriever's native resources are
                            // freed even after setDataSource fails.
                            retriever.release();
                        } catch (RuntimeException | java.io.IOException ex) {
                            // Ignore failures while cleaning up.
                        }
                    }
                    // Only a successful decode is posted, so failures produce no callback at all.
                    if (minBit != null) {
                        Message msg = new Message();
                        msg.what = MSG_WHAT;
                        msg.obj = minBit;
                        handler.sendMessage(msg);
                    }
                }
            };
            threadPools.execute(thread);
        }
        return null;
    }
    
    public interface ImageDownloadedCallBack {
        public void onImageDownloaded(RoundedImageView imageView, Bitmap imageBitmap);
    }
    
    /**
     * Tasks already queued still run after shutdown; setting the pool to null makes repeat calls
     * do nothing.
     */
    public void shutDownThreadPool() {
        if (threadPools != null) {
            threadPools.shutdown();
            threadPools = null;
        }
    }
    
}
