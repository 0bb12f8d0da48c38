/*
 * Holds one image's encoded bytes with an optional decoded Bitmap, kept strongly or through a
 * Reference, and a fresh flag that starts true when the holder is built.
 */
package com.jh.mvp.common.photoload;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

/**
 * 存取图片内容的类
 *
 */
public class BitmapHolder {

    /**
     * Final, so every holder stays tied to the byte array given at construction.
     */
    private final byte[] bytes;

    /**
     * Volatile so a change made on one thread is seen by readers on another.
     */
    private volatile boolean fresh;

    private Bitmap bitmap;

    private Reference<Bitmap> bitmapRef;

    public BitmapHolder(byte[] bytes) {
        this.bytes = bytes;
        fresh = true;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Reference<Bitmap> getBitmapRef() {
        return bitmapRef;
    }

    public void setBitmapRef(Reference<Bitmap> bitmapRef) {
        this.bitmapRef = bitmapRef;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
