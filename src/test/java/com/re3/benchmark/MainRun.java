/*
 * Base for Robolectric tests that start Main from the package's launcher intent before each test
 * and keep in launchLog what reached native during that launch. Shared statics are reset before
 * launching, and the ad thread and paid purchase answers are reset after each test. Helpers run
 * the main looper, draw frames, press dialog buttons, read started intents, play sounds and serve
 * files over loopback HTTP.
 */
package com.re3.benchmark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.iap.PurchaseObserver;
import com.android.vending.billing.BillingService;
import com.bribevel.engine.framework.AdManager;
import com.bribevel.engine.framework.REFramework;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Main started from its launcher intent, as the launcher starts it, with the native stand-in's log read. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainRun {
	protected ActivityController<Main> controller;
	protected Main main;
	/** What reached native during the launch. */
	protected String launchLog;

	@Before
	public void launchMain() {
		// Statics outlive a test
		REFramework.StoreID = REFramework.GOOGLE;
		AdManager.FreeVersion = true;
		AdManager.AdMobView = null;
		// Drains lines left by earlier code so launchLog holds only what the launch itself sent.
		NativeLog.take();
		main = launch();
		launchLog = NativeLog.take();
		// Creates the folder GetFilePath("") names, if absent, so files written there later have a
		// parent.
		new File(REFramework.GetFilePath("")).mkdirs();
	}

	@After
	public void stopAdsAndPurchases() {
		AdManager.THIS.StopAdThread();
		AdManager.Enabled = false;
		BillingService.setAnswersPaid(false);
		PurchaseObserver.setAnswersPaid(false);
	}

	protected Main launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.re3.benchmark");
		// setup() takes the activity through create, start and resume; the idle below then runs
		// what those steps posted.
		controller = Robolectric.buildActivity(Main.class, launcher).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a frame; answers what reached native since the last look. */
	protected String frame() {
		((GL2JNIView) main.findViewById(R.id.render_view)).drawFrame();
		return NativeLog.take();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The most recently started activity's intent; forgets the others. */
	protected Intent lastStarted() {
		Intent last = shadowOf(main).getNextStartedActivity();
		// Clearing the rest means the next call sees only activities started after this one.
		shadowOf(main).clearNextStartedActivities();
		return last;
	}

	/** Runs the main looper until done holds: downloads answer from a background thread. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before the assertion below fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	protected static MediaPlayer play(int id) {
		// Registers a 1000 ms clip for the resource's URI, without which ShadowMediaPlayer cannot
		// prepare that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.re3.benchmark/" + id), new ShadowMediaPlayer.MediaInfo(1000, 0));
		REFramework.PlaySound(id, true);
		// Takes the newest SoundArray entry as the player just started.
		return REFramework.SoundArray.get(REFramework.SoundArray.size() - 1);
	}

	/** Serves files by path on loopback. */
	protected static HttpServer serve(Map<String, byte[]> files) throws Exception {
		// Port 0 lets the system pick a free port; callers read it from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A path not in the map answers 404 with length -1, meaning no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
