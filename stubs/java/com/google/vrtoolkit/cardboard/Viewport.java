/*
 * Stand-in for the Cardboard VR SDK's Viewport: a rectangle of the view, in pixels.
 */
package com.google.vrtoolkit.cardboard;

public class Viewport {
	public int x, y, width, height;

	Viewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
