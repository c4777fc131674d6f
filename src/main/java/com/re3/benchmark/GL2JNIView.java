package com.re3.benchmark;

import android.content.Context;
import android.util.AttributeSet;

import com.google.vrtoolkit.cardboard.CardboardView;

/**
 * The render view of layout main. The Main activity that inflates it is its renderer, so every
 * frame reaches Main.onDrawFrame.
 */
public class GL2JNIView extends CardboardView {

	public GL2JNIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRenderer((CardboardView.Renderer) context);
	}

	// Runs R on the GL thread at the start of the next frame
	public static void QueRunnable(Runnable R) {
		Main.QueRunnable(R);
	}
}
