/*
 * Holds a mutable pair of float coordinates, x and y.
 */
package com.bribevel.engine.framework;

public class Vector2
{
	public float x;
	public float y;

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
