/*
 * Stand-in for the Cardboard VR SDK's CardboardView (no registry here serves that SDK). No head
 * tracking or lens distortion: the view is split into a left and a right eye side by side, each
 * half its width, with identity head and eye views and a perspective from a fixed field of view.
 * Robolectric has no GL thread, so drawFrame() does what that thread does on a device.
 */
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends GLSurfaceView {
	public interface Renderer {
		void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);
		void onFinishFrame(Viewport viewport);
		void onSurfaceChanged(int width, int height);
		void onSurfaceCreated(EGLConfig config);
		void onRendererShutdown();
	}

	Renderer renderer;
	boolean surfaceCreated = false;

	public CardboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/** Draws one frame: the surface callbacks first, then both eyes and the finished frame. */
	public void drawFrame() {
		int width = getWidth();
		int height = getHeight();
		if (!surfaceCreated) {
			renderer.onSurfaceCreated(null);
			renderer.onSurfaceChanged(width, height);
			surfaceCreated = true;
		}
		Eye left = new Eye(new Viewport(0, 0, width / 2, height));
		Eye right = new Eye(new Viewport(width / 2, 0, width / 2, height));
		renderer.onDrawFrame(new HeadTransform(), left, right);
		renderer.onFinishFrame(new Viewport(0, 0, width, height));
	}

	@Override
	protected void onDetachedFromWindow() {
		if (surfaceCreated) {
			renderer.onRendererShutdown();
			surfaceCreated = false;
		}
		super.onDetachedFromWindow();
	}
}
