/*
 * Robolectric tests of REFramework's static helpers, run against the launched Main activity that
 * MainRun provides. They cover message, entry and list dialogs, tagged widgets that report to
 * native, settings, binary file I/O, sounds, the progress dialog, downloads from a local HTTP
 * server, XML loading, store links, sharing and device utilities. Answers meant for native are
 * read through frame(), which returns the lines native received on one rendered frame. For that
 * reason, answers queued by dialogs and widgets appear, in order, only after a frame.
 */
package com.bribevel.engine.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.re3.benchmark.Main;
import com.re3.benchmark.MainRun;
import com.re3.benchmark.R;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FrameworkTest extends MainRun {

	/**
	 * True when any message logged under the tag equals the text exactly; AdsAndPromoTest uses it
	 * too.
	 */
	static boolean Logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void messageBoxesAnswerNativeThroughMain() {
		// Empties pending native output so the later frame() holds only these dialogs' answers.
		frame();
		REFramework.MessageBox("Score", "60 fps");
		assertEquals("60 fps", shadowOf(dialog()).getMessage().toString());
		// Options fill the negative, neutral and positive buttons in order, so neutral sends 2
		// here and positive sends 6 in the custom box.
		REFramework.MessageBox3("Quality", "Pick one", "Low", 1, "Medium", 2, "High", 3);
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		REFramework.MessageBox3Custom(main, "Resolution", "800x480", "Cancel", 4, "", 5, "Apply", 6, R.layout.custom_messagebox, R.id.CMB_Text);
		assertEquals("800x480", text(dialog(), R.id.CMB_Text));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Both answers reach native on the next frame, in click order.
		assertTrue(frame().startsWith("MessageBoxCallback 2\nMessageBoxCallback 6\n"));

		boolean[] chosen = {false};
		// MessageBox2 calls the given listener directly instead of answering native.
		REFramework.MessageBox2(main, "Title", "Message", "Yes", (dialog, which) -> chosen[0] = true, "No", null);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(chosen[0]);
		// The rate box's neutral button opens this app's Google store page.
		REFramework.MessageBoxRate(main, "Rate", "Like it?");
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(REFramework.GetAppLink(REFramework.GOOGLE), lastStarted().getDataString());
	}

	@Test
	public void messageBox3LeavesOutEmptyOptions() {
		// An empty or null label hides its button, so only the first option stays visible in both
		// boxes.
		REFramework.MessageBox3("Title", "Message", "Only", 1, "", 2, null, 3);
		REFramework.MessageBox3Custom(main, "Title", "Message", "Only", 1, null, 2, "", 3, R.layout.custom_messagebox, R.id.CMB_Text);
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			AlertDialog dialog = (AlertDialog) shown;
			assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		}
	}

	@Test
	public void entryDialogsAndListsAnswerTheirCallers() {
		frame();
		String[] text = {null};
		// The dialog starts with the given default and hands the edited text to the callback on
		// the positive button.
		REFramework.CreateTextEntryDialog(main, "Name", "Device", R.layout.custom_messagebox, R.id.CMB_Text, value -> text[0] = value);
		assertEquals("Device", text(dialog(), R.id.CMB_Text));
		((EditText) dialog().findViewById(R.id.CMB_Text)).setText("Phone");
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Phone", text[0]);

		float[] number = {-1};
		// Each pass shows the default 5; empty input never calls the callback, so number keeps -1,
		// while "7" gives 7.
		for (String typed : new String[] {"", "7"}) {
			REFramework.CreateNumberEntryDialog(main, "Count", 5, R.layout.custom_messagebox, 0, R.id.CMB_Text, value -> number[0] = value);
			EditText field = dialog().findViewById(R.id.CMB_Text);
			assertEquals("5", field.getText().toString());
			field.setText(typed);
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals(typed.isEmpty() ? -1 : 7, number[0], 0);
		}
		EditText field = new EditText(main);
		SeekBar slider = new SeekBar(main);
		// Moving the seek bar writes its progress into the edit field as text.
		REFramework.ConnectSeekBarToEdit(slider, field);
		slider.setProgress(42);
		assertEquals("42", field.getText().toString());

		// Picking item 1 sends its index and label to native on the next frame.
		REFramework.CallList("Quality", new String[] {"Low", "Very high"});
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(frame().startsWith("NativeCommand OnListSelection 1 Very high\n"));
	}

	@Test
	public void widgetsAreFoundByTagAndAnswerNative() {
		// Tags are looked up under REFramework.ViewRoot, so the widgets are added there first.
		ViewGroup root = (ViewGroup) REFramework.ViewRoot;
		Button button = new Button(main);
		button.setTag("Run");
		root.addView(button);
		CheckBox box = new CheckBox(main);
		box.setTag("SSAO");
		root.addView(box);
		// Once registered, clicks and checkbox changes on these tags queue OnClick and
		// OnCheckboxStateChanged commands for native.
		REFramework.SetUINativeCallback("Run", 0);
		REFramework.SetUINativeCallback("SSAO", 0);
		frame();
		button.performClick();
		box.setChecked(true);
		// Setting the box from native text is itself reported, giving a true line and then a false
		// line.
		REFramework.UpdateNativeUIState("SSAO", "false");
		assertFalse(box.isChecked());
		assertTrue(frame().startsWith("NativeCommand OnClick Run\nNativeCommand OnCheckboxStateChanged SSAO true\n"
				+ "NativeCommand OnCheckboxStateChanged SSAO false\n"));

		// Argument 1 makes the view INVISIBLE and 0 makes it VISIBLE again.
		REFramework.View_SetHidden("Run", 1);
		assertEquals(View.INVISIBLE, button.getVisibility());
		REFramework.View_SetHidden("Run", 0);
		assertEquals(View.VISIBLE, button.getVisibility());
		REFramework.View_SetText("Run", "Stop");
		assertEquals("Stop", button.getText().toString());
		// The created view carries the given tag, starts INVISIBLE, and takes the y argument 20 as
		// its top margin.
		REFramework.CreateTextView("60 fps", "FPS", 10, 20, 100, 30);
		TextView created = root.findViewWithTag("FPS");
		assertEquals("60 fps", created.getText().toString());
		assertEquals(View.INVISIBLE, created.getVisibility());
		assertEquals(20, ((RelativeLayout.LayoutParams) created.getLayoutParams()).topMargin);
	}

	@Test
	public void settingsAreSavedAndLoaded() {
		// Unsaved keys return the defaults: false, the passed 3, and -1 for a long.
		assertFalse(REFramework.LoadBooleanSetting("SSAO"));
		assertEquals(3, REFramework.LoadIntSetting("Runs", 3));
		assertEquals(-1, REFramework.LoadLongSetting("Best"));
		REFramework.SaveBooleanSetting("SSAO", true);
		REFramework.SaveIntSetting("Runs", 7);
		// 1L << 40 needs more than 32 bits, so the long setting must keep its full width.
		REFramework.SaveLongSetting("Best", 1L << 40);
		assertTrue(REFramework.LoadBooleanSetting("SSAO"));
		assertEquals(7, REFramework.LoadIntSetting("Runs", 3));
		assertEquals(1L << 40, REFramework.LoadLongSetting("Best"));
	}

	@Test
	public void binaryFilesAreWrittenAndReadBack() {
		String path = REFramework.GetFilePath("scores.bin");
		// Values must be read back in the same order and types as they were written.
		DataOutputStream out = REFramework.WriteFile(path);
		REFramework.writeInt(out, 42);
		REFramework.writeDouble(out, 59.5);
		REFramework.writeString(out, "GPU");
		REFramework.CloseFile(out);
		assertTrue(REFramework.FileExists(path));
		// When the file has content, both readers return the file, not the resource.
		for (DataInputStream in : new DataInputStream[] {REFramework.ReadFile(path), REFramework.ReadFileOrResource(path, R.layout.main)}) {
			assertEquals(42, REFramework.readInt(in));
			assertEquals(59.5, REFramework.readDouble(in), 0);
			// readString takes a length: 3 gives "GPU", and a read of 1 past the end gives "".
			assertEquals("GPU", REFramework.readString(in, 3));
			assertEquals("", REFramework.readString(in, 1));
			REFramework.CloseFile(in);
		}
	}

	@Test
	public void missingOrEmptyFilesReadAsNothingUnlessAResourceStandsIn() throws Exception {
		String missing = REFramework.GetFilePath("missing.bin");
		String empty = REFramework.GetFilePath("empty.bin");
		new File(missing).delete();
		new FileOutputStream(empty).close();
		// A zero-length file counts as absent just like a missing one: FileExists is false, and
		// with resource id 0 both readers return null.
		for (String path : new String[] {missing, empty}) {
			assertFalse(REFramework.FileExists(path));
			assertNull(REFramework.ReadFile(path));
			assertNull(REFramework.ReadFileOrResource(path, 0));
		}
		// With a resource id, an empty file still yields null, while a missing file falls back to
		// the resource, which has bytes available.
		assertNull(REFramework.ReadFileOrResource(empty, R.layout.main));
		assertTrue(REFramework.ReadFileOrResource(missing, R.layout.main).available() > 0);
	}

	@Test
	public void soundsPlayPauseResumeAndAreReleased() {
		MediaPlayer sound = play(2);
		assertTrue(sound.isPlaying());
		// Pause and resume act on the players held in SoundArray, and DestroySounds empties it.
		REFramework.PauseSounds();
		assertFalse(sound.isPlaying());
		REFramework.ResumeSounds();
		assertTrue(sound.isPlaying());
		REFramework.DestroySounds();
		assertTrue(REFramework.SoundArray.isEmpty());
		// Playing the default button sound after DestroySounds must not throw.
		REFramework.PlayDefaultButtonSound();
	}

	@Test
	public void progressDialogShowsAndIsDismissed() {
		// ShowProgressBar keeps the dialog in REFramework.Progress; dismissing it both closes the
		// dialog and clears the field.
		REFramework.ShowProgressBar();
		ProgressDialog progress = REFramework.Progress;
		assertTrue(progress.isShowing());
		REFramework.DismissProgressBar();
		assertFalse(progress.isShowing());
		assertNull(REFramework.Progress);
	}

	@Test
	public void downloadsAreSavedAndAnsweredToNative() throws Exception {
		HttpServer server = serve(Map.of("/scene.dat", "scene data".getBytes()));
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/scene.dat";
			// A horizontal bar so max and progress are numbers; both end at 10, the byte length of
			// "scene data".
			DownloadManager.Progress = new ProgressBar(main, null, android.R.attr.progressBarStyleHorizontal);
			frame();
			REFramework.Download(url, "scene.dat");
			// Download runs on another thread and queues its answer in Main.InputThreadRunnables;
			// the next frame sends DownloadCallback with false for this success and, below, true
			// for the unreachable address.
			waitFor(() -> Main.InputThreadRunnables.size() == 1);
			assertTrue(frame().startsWith("DownloadCallback false scene.dat\n"));
			assertEquals("scene data", new String(Files.readAllBytes(Paths.get(REFramework.GetFilePath("scene.dat")))));
			assertEquals(10, DownloadManager.Progress.getMax());
			assertEquals(10, DownloadManager.Progress.getProgress());

			REFramework.Download("http://127.0.0.1:9/scene.dat", "other.dat");
			waitFor(() -> Main.InputThreadRunnables.size() == 2);
			assertTrue(frame().startsWith("DownloadCallback true other.dat\n"));

			// DownloadFromUrl saves the file before it returns, with no wait and no callback.
			DownloadManager.DownloadFromUrl(url, "copy.dat");
			assertEquals("scene data", new String(Files.readAllBytes(Paths.get(REFramework.GetFilePath("copy.dat")))));
		} finally {
			server.stop(0);
			// Progress is static, so it is cleared for the other tests.
			DownloadManager.Progress = null;
		}
	}

	@Test
	public void xmlIsReadFromAPathOrTheDataFolder() throws Exception {
		Files.write(Paths.get(REFramework.GetFilePath("settings.xml")), "<root><group name=\"gpu\"><item id=\"7\"/></group></root>".getBytes());
		// Get accepts a full path or a bare name in the data folder; GetNode with null finds the
		// group, and a missing attribute gives "".
		for (String file : new String[] {REFramework.GetFilePath("settings.xml"), "settings.xml"}) {
			XMLParser xml = XMLParser.Get(main, file, false);
			assertEquals("7", xml.GetString("item", "id"));
			assertEquals("gpu", xml.GetString(xml.GetNode("group", null), "name"));
			assertEquals("", xml.GetString(xml.GetNode("group", null), "none"));
		}
		Files.write(Paths.get(REFramework.GetFilePath("broken.xml")), "<root>".getBytes());
		// Malformed XML still gives a parser whose lookups return null, while a missing file gives
		// no parser for either value of the last argument.
		assertNull(XMLParser.Get(main, "broken.xml", false).GetString("item", "id"));
		assertNull(XMLParser.Get(main, "nowhere.xml", false));
		assertNull(XMLParser.Get(main, "nowhere.xml", true));
	}

	@Test
	public void storeLinksAndSharing() {
		String app = "com.re3.benchmark";
		// Each store has its own link form, and OUYA shares Amazon's.
		assertEquals("http://play.google.com/store/apps/details?id=" + app, REFramework.GetAppLink(REFramework.GOOGLE));
		assertEquals("samsungapps://ProductDetail/" + app, REFramework.GetAppLink(REFramework.SAMSUNG));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + app, REFramework.GetAppLink(REFramework.AMAZON));
		assertEquals(REFramework.GetAppLink(REFramework.AMAZON), REFramework.GetAppLink(REFramework.OUYA));

		REFramework.OpenThisAppPage();
		assertEquals(REFramework.GetAppLink(REFramework.GOOGLE), lastStarted().getDataString());
		// OpenAppPage uses the link form of StoreID and adds FLAG_ACTIVITY_NEW_TASK; StoreID is
		// set back to GOOGLE afterwards.
		REFramework.StoreID = REFramework.SAMSUNG;
		REFramework.OpenAppPage("com.other.game");
		Intent page = lastStarted();
		assertEquals("samsungapps://ProductDetail/com.other.game", page.getDataString());
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		REFramework.StoreID = REFramework.GOOGLE;
		REFramework.OpenURL("http://127.0.0.1/news");
		assertEquals("http://127.0.0.1/news", lastStarted().getDataString());

		// Share and mail start a chooser, so the real intent sits in its EXTRA_INTENT; the share
		// text adds the device name, app name and store link after the given prefix.
		REFramework.ShareRBScore("60 fps on ");
		Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("60 fps on " + REFramework.GetDeviceName() + " in Sample Benchmark " + REFramework.GetAppLink(REFramework.GOOGLE),
				share.getStringExtra(Intent.EXTRA_TEXT));
		REFramework.SendMail(main, "Score", "60 fps", "dev@example.com");
		Intent mail = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("dev@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void deviceHelpers() {
		// The notification is posted through NotificationManager with the given title.
		REFramework.Notification("Done", "Score ready", true, android.R.drawable.ic_dialog_info, Main.class);
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Done", notification.extras.getString(Notification.EXTRA_TITLE));
		REFramework.Vibrate(300);
		assertEquals(300, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		REFramework.InvokeVirtualKeyboard();
		assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		REFramework.SetupFullScreen();
		assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		View view = new View(main);
		REFramework.LightsOutMode(view);
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, REFramework.GetResolution().x, 0);
		assertEquals(metrics.heightPixels, REFramework.GetResolution().y, 0);
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, REFramework.GetDeviceName());
		// On this first call it logs the prefix followed by 1 under the app name tag.
		REFramework.ComputeFPS("FPS ");
		assertTrue(Logged("Sample Benchmark", "FPS 1"));
		// AnimateTo moves a quarter of the remaining distance, so 0 toward 10 gives 2.5; within
		// the 0.01 threshold it snaps, so 9.995 gives 10.
		assertEquals(2.5f, REFramework.AnimateTo(0, 10, 0.25f, 0.01f), 0);
		assertEquals(10f, REFramework.AnimateTo(9.995f, 10, 0.25f, 0.01f), 0);
		for (int i = 0; i < 50; i++) {
			// Random(6) stays within 0 to 5.
			int random = REFramework.Random(6);
			assertTrue(random >= 0 && random < 6);
		}
		// ParseInt returns the default for text that is not a number and for null.
		assertEquals(12, REFramework.ParseInt("12", 0));
		assertEquals(5, REFramework.ParseInt("twelve", 5));
		assertEquals(5, REFramework.ParseInt(null, 5));
		// Analytics events and score submissions are checked only through their log lines.
		REFramework.FlurryEvent("Benchmarked");
		assertTrue(Logged("FlurryAgent", "logEvent Benchmarked"));
		REFramework.SubmitScore("Best", 60);
		assertTrue(Logged("REFramework.SubmitScore", "Best 60"));
	}
}
