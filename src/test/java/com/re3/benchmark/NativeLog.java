package com.re3.benchmark;

/** What reached the native stand-in: its lines since the last take(), one call a line. */
public class NativeLog {
	static {
		System.loadLibrary("RelativeBenchmark");
	}

	public static native String take();
}
