/*
 * Robolectric tests of the benchmark app from launch onward: title and layout, the expansion-file
 * download check, frames that drive native rendering, input routing, the lifecycle, the menu
 * screens, the resolution dialog, full-version purchase on the Google and Amazon stores, and
 * quitting. Native calls are observed through NativeLog.take(), which returns what native received
 * since the last take, and through frame(), which renders one frame and returns its native lines.
 */
package com.re3.benchmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.iap.PurchaseActivity;
import com.amazon.iap.PurchaseObserver;
import com.android.vending.billing.BillingService;
import com.bribevel.engine.framework.AdManager;
import com.bribevel.engine.framework.REFramework;
import com.unity3d.plugin.downloader.UnityDownloaderActivity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AppTest extends MainRun {

	@Test
	public void launchShowsTitleAndLayoutAndTellsNative() {
		// Launch puts name and version in the title, tells native onCreate and then the purchase
		// state, and starts the downloader activity here.
		assertEquals("Sample Benchmark 1.0", main.getTitle().toString());
		assertTrue(main.findViewById(R.id.render_view) instanceof GL2JNIView);
		assertSame(main.findViewById(R.id.RelativeLayoutMain), REFramework.ViewRoot);
		assertTrue(launchLog.startsWith("onCreate true 0 1.0\nInAppPurchaseActivation true\n"));
		assertEquals(UnityDownloaderActivity.class.getName(), lastStarted().getComponent().getClassName());
	}

	@Test
	public void expansionFileIsFetchedWhileShortAndNotWhenWhole() throws Exception {
		File obb = new File(Main.GetMainOBBFileName());
		assertEquals("main.81.com.re3.benchmark.obb", obb.getName());
		obb.getParentFile().mkdirs();
		// The downloader starts only while the file is smaller than 99489577 bytes; the two sizes
		// sit on either side of that limit.
		for (long size : new long[] {99489576, 99489577}) {
			try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
				file.setLength(size);
			}
			main = launch();
			assertEquals(size < 99489577, lastStarted() != null);
		}
	}

	@Test
	public void framesSendTheSizeOnceThenEyesAndRender() throws Exception {
		View view = main.findViewById(R.id.render_view);
		String[] first = frame().split("\n");
		// The first frame sends the surface size with the width made even by integer division, so
		// a width of 1081 would send 1080.
		assertEquals("SurfaceChanged " + (view.getWidth() / 2) * 2 + " " + view.getHeight(), first[0]);
		assertEyesAndRender(first, 1);
		Thread.sleep(20);
		String[] second = frame().split("\n");
		// The second frame has no SurfaceChanged line, only the four eye lines and Render.
		assertEquals(5, second.length);
		assertEyesAndRender(second, 0);
		// The score is width x height, then a number starting with a nonzero digit.
		assertTrue(NativeLib.GetScore().matches(view.getWidth() + "x" + view.getHeight() + " [1-9][0-9.]*"));
	}

	static void assertEyesAndRender(String[] lines, int at) {
		String[] names = {"EyeView1", "EyeView2", "EyeProj1", "EyeProj2"};
		for (int i = 0; i < 4; i++) {
			String[] words = lines[at + i].split(" ");
			// Each eye line is NativeCommand, its name and 16 more words, 18 in all.
			assertEquals("NativeCommand " + names[i], words[0] + " " + words[1]);
			assertEquals(18, words.length);
		}
		assertEquals("Render", lines[at + 4]);
	}

	@Test
	public void inputReachesNativeOnTheNextFrameInOrder() {
		frame();
		// Touches are queued and reach native only on the next frame, so NativeLog stays empty
		// until then.
		main.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		main.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1));
		// The pointer index is shifted into the action; a second pointer going down or up sends
		// one line per pointer, all marked with the same flags.
		main.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		main.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		main.onTouchEvent(touch(MotionEvent.ACTION_UP, 1));
		// The trigger becomes a down and an up at one fixed point, and Back becomes OnBack, all
		// before the frame's eye commands.
		main.onCardboardTrigger();
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("", NativeLog.take());
		assertTrue(frame().startsWith("onTouch 10.0 20.0 true false false\n"
				+ "onTouch 10.0 20.0 false true false\n"
				+ "onTouch 10.0 20.0 true false false\nonTouch 30.0 40.0 true false false\n"
				+ "onTouch 10.0 20.0 false false true\nonTouch 30.0 40.0 false false true\n"
				+ "onTouch 10.0 20.0 false false true\n"
				+ "onTouch 1129.0 615.0 true false false\nonTouch 1129.0 615.0 false false true\n"
				+ "NativeCommand OnBack \nNativeCommand EyeView1 "));
	}

	static MotionEvent touch(int action, int pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + 20 * i;
			coords[i].y = 20 + 20 * i;
		}
		// Pointer i sits at (10 + 20i, 20 + 20i), so pointer 0 is at 10,20 and pointer 1 at 30,40.
		return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void lifecycleTellsNativeAndHandlesSoundsWidgetsAndDialogs() {
		MediaPlayer sound = play(1);
		Button button = new Button(main);
		button.setTag("Start");
		main.Root.addView(button);
		REFramework.SetUINativeCallback("Start", 0);
		// With the listener removed, the click below reaches native only if resuming hooks the
		// tagged widgets up again.
		button.setOnClickListener(null);
		// Takes the launch's started intent so the later check sees the one started on resume.
		lastStarted();
		controller.pause();
		assertTrue(NativeLog.take().contains("NativeCommand OnPause \n"));
		assertFalse(sound.isPlaying());
		controller.resume();
		assertTrue(NativeLog.take().contains("NativeCommand OnResume \n"));
		assertTrue(sound.isPlaying());
		assertEquals(UnityDownloaderActivity.class.getName(), lastStarted().getComponent().getClassName());
		button.performClick();
		assertTrue(frame().contains("\nNativeCommand OnClick Start\n"));
		AlertDialog shown = new AlertDialog.Builder(main).show();
		REFramework.CurrentDialog = shown;
		// Destroy sends OnDestroy last, releases every sound, and dismisses and clears
		// CurrentDialog.
		controller.pause().stop().destroy();
		assertTrue(NativeLog.take().endsWith("NativeCommand OnDestroy \n"));
		assertTrue(REFramework.SoundArray.isEmpty());
		assertFalse(shown.isShowing());
		assertNull(REFramework.CurrentDialog);
	}

	@Test
	public void menuScreensOpenAndLeaderboardsReadsNative() throws Exception {
		lastStarted();
		NativeLib.StartActivity("About");
		Intent about = lastStarted();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// Screens open by name with the zoom_in_in enter animation.
		assertEquals(R.anim.zoom_in_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Sample Benchmark 1.0", ((TextView) aboutScreen.findViewById(R.id.About_Text)).getText().toString());

		frame();
		Thread.sleep(20);
		frame();
		NativeLib.StartActivity("Leaderboards");
		// Leaderboards asks native for the score and then the GL extensions; the score is logged
		// and the extensions string is empty here.
		assertTrue(NativeLog.take().endsWith("GetScore\nGetGLExtensions\n"));
		assertTrue(ShadowLog.getLogsForTag("Java GetScore").get(0).msg.matches("\\d+x\\d+ [1-9][0-9.]*"));
		assertEquals("", REFramework.GLExtensions);

		// Extensions are split on whitespace, one per line.
		REFramework.GLExtensions = "GL_OES_depth24 GL_EXT_texture";
		NativeLib.StartActivity("Extensions");
		ExtensionsActivity extensions = Robolectric.buildActivity(ExtensionsActivity.class, lastStarted()).setup().get();
		assertEquals("GL_OES_depth24\nGL_EXT_texture", ((TextView) extensions.findViewById(R.id.Extensions_Text)).getText().toString());
	}

	@Test
	public void resolutionDialogPresetsFillTheFieldAndButtonsAnswerNative() {
		// The message goes into the edit field, and each of the 13 preset buttons copies its WxH
		// label there.
		NativeLib.MessageBox3Custom("Resolution", "1280x720", "Cancel", 4, "Apply", 5, "Unused", 6);
		AlertDialog dialog = dialog();
		EditText field = dialog.findViewById(R.id.CMB_Text);
		assertEquals("1280x720", field.getText().toString());
		int[] presets = {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06,
				R.id.Button07, R.id.Button08, R.id.Button10, R.id.Button11, R.id.Button12, R.id.Button13, R.id.Button14};
		for (int preset : presets) {
			Button button = dialog.findViewById(preset);
			button.performClick();
			assertTrue(button.getText().toString().matches("\\d+x\\d+"));
			assertEquals(button.getText().toString(), field.getText().toString());
		}
		// The third option is hidden; the neutral button sends the field, holding the last preset
		// 3840x2160, as DeviceRes and then answer 5, only on the next frame.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", NativeLog.take());
		assertTrue(frame().contains("\nNativeCommand OnEditChanged DeviceRes 3840x2160\nMessageBoxCallback 5\n"));
	}

	/**
	 * Purchases live in the shared preferences named by PurchaseActivity.currentUser.
	 */
	SharedPreferences purchases() {
		return main.getSharedPreferences(PurchaseActivity.currentUser, 0);
	}

	@Test
	public void fullVersionOnGoogleAsksFirstAndUnlocksOnlyWhenPaid() {
		// On Google a confirmation dialog comes first; while billing answers unpaid, the button
		// changes nothing and native hears nothing.
		NativeLib.InAppPurchase();
		assertEquals("Unlock Full Version", shadowOf(dialog()).getTitle().toString());
		NativeLog.take();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(purchases().contains("HasFullVersion"));
		assertTrue(main.FreeVersion);
		assertEquals("", NativeLog.take());

		// Once billing answers paid, the same steps unlock the full version, and store code 0 is
		// sent on relaunch.
		BillingService.setAnswersPaid(true);
		NativeLib.InAppPurchase();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertUnlocked("0");
	}

	@Test
	public void fullVersionOnAmazonBuysAtOnceAndUnlocksOnlyWhenPaid() {
		// On Amazon the purchase starts at once with no dialog.
		REFramework.StoreID = REFramework.AMAZON;
		NativeLog.take();
		NativeLib.InAppPurchase();
		assertNull(dialog());
		assertFalse(purchases().contains("HasFullVersion"));
		assertEquals("", NativeLog.take());

		PurchaseObserver.setAnswersPaid(true);
		NativeLib.InAppPurchase();
		assertNull(dialog());
		assertUnlocked("2");
	}

	/**
	 * Unlocking saves HasFullVersion, clears FreeVersion in Main and AdManager, and tells native
	 * InAppPurchaseActivation false; a new launch reads the flag back.
	 */
	void assertUnlocked(String store) {
		assertTrue(purchases().getBoolean("HasFullVersion", false));
		assertFalse(main.FreeVersion);
		assertEquals("InAppPurchaseActivation false\n", NativeLog.take());
		assertFalse(AdManager.FreeVersion);
		launch();
		assertTrue(NativeLog.take().startsWith("onCreate true " + store + " 1.0\nInAppPurchaseActivation false\n"));
	}

	@Test
	public void quitSendsTheTaskToTheBack() {
		// NativeLib.Quit moves the task to the back.
		NativeLib.Quit();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}
}
