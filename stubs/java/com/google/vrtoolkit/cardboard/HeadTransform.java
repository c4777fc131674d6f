/*
 * Stand-in for the Cardboard VR SDK's HeadTransform. There is no head tracking here, so the head
 * view is always the identity.
 */
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class HeadTransform {
	public void getHeadView(float[] headView, int offset) {
		Matrix.setIdentityM(headView, offset);
	}
}
