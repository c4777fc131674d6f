package com.re3.benchmark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays the host's part. Launches Main the way the launcher does, draws a few frames
 * through the Cardboard stand-in, prints the title, the started activities and the score, writes
 * target/screenshot.png, then pauses, stops and destroys Main.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launcher).setup();
		Main main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		GL2JNIView view = main.findViewById(R.id.render_view);
		for (int i = 0; i < 10; i++) {
			view.drawFrame();
			Thread.sleep(16);
		}
		System.out.println("Title: " + main.getTitle());
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
			System.out.println("Started activity: " + started.getComponent().getClassName());
		System.out.println("Score: " + NativeLib.GetScore());

		View decor = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());

		controller.pause().stop().destroy();
	}
}
