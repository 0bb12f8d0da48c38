package com.jh.mvp.videorecoder.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface that the 2D textures (Texture) of the recorder's interface are drawn on.
 */
public class GLRootView extends GLSurfaceView {

	public GLRootView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from a layout file, with its XML attributes.
	 */
	public GLRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
