/*
 * Stand-in for Google Play's expansion-file downloader library (no registry here serves it): the
 * documented place and name of an expansion file.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

public class Helpers {
	/** The app's folder under shared storage's Android/obb. */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	/** "main.<versionCode>.<package>.obb", or "patch." for the patch file. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}
}
