/*
 * Stand-in for the Cardboard VR SDK's FieldOfView: the angles, in degrees, from the view axis to
 * each edge of an eye's view.
 */
package com.google.vrtoolkit.cardboard;

public class FieldOfView {
	final float left, right, bottom, top;

	FieldOfView(float left, float right, float bottom, float top) {
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}

	@Override
	public String toString() {
		return "FieldOfView {left:" + left + " right:" + right + " bottom:" + bottom + " top:" + top + "}";
	}
}
