/*
 * Stand-in for the Cardboard VR SDK's Eye: one eye's viewport, an identity eye view and a
 * perspective from a fixed field of view (see CardboardView).
 */
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {
	final Viewport viewport;
	final FieldOfView fov = new FieldOfView(40, 40, 40, 40);

	Eye(Viewport viewport) {
		this.viewport = viewport;
	}

	public Viewport getViewport() {
		return viewport;
	}

	public FieldOfView getFov() {
		return fov;
	}

	public float[] getEyeView() {
		float[] view = new float[16];
		Matrix.setIdentityM(view, 0);
		return view;
	}

	public float[] getPerspective(float near, float far) {
		float[] perspective = new float[16];
		Matrix.frustumM(perspective, 0, -Edge(fov.left, near), Edge(fov.right, near),
				-Edge(fov.bottom, near), Edge(fov.top, near), near, far);
		return perspective;
	}

	static float Edge(float degrees, float near) {
		return (float) Math.tan(Math.toRadians(degrees)) * near;
	}
}
