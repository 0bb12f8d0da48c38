package com.jh.mvp.videorecoder;

/**
 * 表示ドライバーアクセスエラーが発生したことを示します。
 */
public class CameraHardwareException extends Exception {

    /**
     * CameraHardwareException を構築します。
     *
     * @param throwable throwable 例外をラップするthrowable
     */
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
