/*
 * GLSurfaceView that asks for an OpenGL ES 2.0 context and draws through AppRenderer.
 */
package com.lanveria.made;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * 引擎的GL视图
 */
public class AppGLSurfaceView extends GLSurfaceView {

	/**
	 * 截屏完成回调
	 */
	public interface ScreenShotListener {
		void onScreenShotFinish(Bitmap img, String path);
	}

	public AppGLSurfaceView(Context context) {
		super(context);
		// Must come before setRenderer, because GLSurfaceView rejects a client version change once
		// a renderer is set.
		setEGLContextClientVersion(2);
		setRenderer(new AppRenderer());
	}
}
