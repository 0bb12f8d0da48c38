/*
 * Declares two draw operations on a GLRootView at a position, one also taking a width and height.
 */
package com.jh.mvp.videorecoder.ui;

/**
 * 2D渲染接口，定义了基本的绘制，被各类2D图像继承
 */
interface Texture {

    void draw(GLRootView root, int x, int y);

    void draw(GLRootView root, int x, int y, int w, int h);
}
