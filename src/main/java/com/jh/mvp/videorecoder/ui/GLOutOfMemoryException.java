package com.jh.mvp.videorecoder.ui;

/**
 * 自定义OOM异常
 */
@SuppressWarnings("serial")
public class GLOutOfMemoryException extends Exception {
}
