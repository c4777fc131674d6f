package com.re3.benchmark;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bribevel.engine.framework.REFramework;

/**
 * Lists the GL extensions read from native, one a line. Empty when none were read.
 */
public class ExtensionsActivity extends Activity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extensions);
		String Extensions = REFramework.GLExtensions == null ? "" : REFramework.GLExtensions.trim();
		((TextView) findViewById(R.id.Extensions_Text)).setText(Extensions.replaceAll("\\s+", "\n"));
	}
}
