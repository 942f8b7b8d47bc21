/*
 * Paces rendering to animationInterval by sleeping on the GL thread before each frame, keeps the
 * viewport at the surface size, and clears the color buffer every frame.
 */
package com.lanveria.made;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL渲染：按 animationInterval 控制帧率，场景由原生引擎绘制
 */
public class AppRenderer implements GLSurfaceView.Renderer {

	/** 帧间隔（纳秒），默认60帧 */
	public static long animationInterval = 1000000000L / 60;

	private long mLastFrame = 0;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mLastFrame = System.nanoTime();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// At 60 fps, 6 ms after the last frame this leaves 10,666,666 ns, and the sleep below
		// truncates it to 10 ms.
		long wait = animationInterval - (System.nanoTime() - mLastFrame);
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000L);
			} catch (InterruptedException e) {
			}
		}
		mLastFrame = System.nanoTime();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
