/*
 * Robolectric tests of the ad manager and the promotion loader, run against the launched Main
 * activity that MainRun provides as main. Before every test, the shared state is reset: the banner
 * and more-apps shares, the banner view, the Amazon ad id, the level count, the Promo singleton
 * and the cached promo.xml and promo.png. Ad tests drive AdManager through its lifecycle and check
 * views, threads and log lines. Promotion tests either serve files from a local HTTP server or
 * write them to the data folder, then check the dialog, the saved settings and the native commands
 * that a frame delivers.
 */
package com.bribevel.engine.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.re3.benchmark.MainRun;
import com.re3.benchmark.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsAndPromoTest extends MainRun {

	/**
	 * The AdManager fields and Promo.THIS are static, so without this reset one test's banners,
	 * counters or cached files would change what the next test sees.
	 */
	@Before
	public void freshAdsAndPromotions() {
		AdManager.BannerShares.Clear();
		AdManager.MoreAppsShares.Clear();
		AdManager.adView = null;
		AdManager.R_id_AmazonAdID = 0;
		AdManager.NextLevelCount = 0;
		Promo.THIS = new Promo();
		new File(REFramework.GetFilePath("promo.xml")).delete();
		new File(REFramework.GetFilePath("promo.png")).delete();
	}

	@Test
	public void adsRunOnTheStandIns() throws Exception {
		AdManager.Enabled = true;
		// Read before onCreate so the wait below can tell that AdRepeat advanced after the ad
		// thread was started.
		int reloads = AdManager.AdRepeat;
		AdManager.THIS.onCreate(true);
		// onCreate adds the banner with id 77 under REFramework.ViewRoot; the next asserts check
		// its type and parent.
		View banner = main.findViewById(77);
		assertTrue(banner instanceof AdView);
		assertSame(REFramework.ViewRoot, banner.getParent());
		assertNotNull(AdManager.UpdateAdThreadInstance);
		waitFor(() -> AdManager.AdRepeat > reloads);
		AdManager.THIS.onStart();
		assertTrue(FrameworkTest.Logged("FlurryAgent", "onStartSession"));
		// Pausing must drop UpdateAdThreadInstance and resuming must create it again, so no update
		// thread is held while paused.
		AdManager.THIS.onPause();
		assertNull(AdManager.UpdateAdThreadInstance);
		AdManager.THIS.onResume();
		assertNotNull(AdManager.UpdateAdThreadInstance);
		AdManager.THIS.onStop();
		assertTrue(FrameworkTest.Logged("FlurryAgent", "onEndSession"));

		// RemoveBannerAds only hides the banner as INVISIBLE, and LoadBannerAd makes the same view
		// visible again.
		AdManager.RemoveBannerAds();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		AdManager.LoadBannerAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		AdManager.OpenAdLink();
		assertEquals(REFramework.GetAppLink(REFramework.GOOGLE, "com.hands.of.time"), lastStarted().getDataString());
		AdManager.MoreGames();
		// MoreGames shows a dialog whose neutral button sets ExitAdClicked.
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(AdManager.ExitAdClicked);
		AdManager.AdMobFullScreenAd();
		// With no ad server reachable, the interstitial logs its failed load and never logs a show
		// attempt.
		assertTrue(FrameworkTest.Logged("InterstitialAd", "loadAd YOUR_ADMOB_AD_UNIT_ID: no ad server here"));
		assertFalse(FrameworkTest.Logged("InterstitialAd", "show YOUR_ADMOB_AD_UNIT_ID: not loaded"));
		assertEquals(AdManager.REVMOB_ID, AdManager.GetRevMobID());

		// Unlike RemoveBannerAds, RemoveAllAds takes the banner out of the view tree.
		AdManager.THIS.RemoveAllAds();
		assertNull(main.findViewById(77));
		// GetRevMobID follows REFramework.StoreID: the default store gives REVMOB_ID, the Amazon
		// store REVMOB_ID_AMAZON.
		REFramework.StoreID = REFramework.AMAZON;
		assertEquals(AdManager.REVMOB_ID_AMAZON, AdManager.GetRevMobID());
		AdManager.Quit(main);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void amazonStoreBannersComeFromAmazon() {
		// On the Amazon store the banner is the AdLayout found through R_id_AmazonAdID, so no view
		// 77 is added and the Amazon listener logs its load failure.
		REFramework.StoreID = REFramework.AMAZON;
		AdLayout amazon = new AdLayout(main);
		amazon.setId(78);
		((android.view.ViewGroup) REFramework.ViewRoot).addView(amazon);
		AdManager.R_id_AmazonAdID = 78;
		AdManager.Enabled = true;
		AdManager.THIS.onCreate(true);
		assertNull(main.findViewById(77));
		assertTrue(FrameworkTest.Logged("Warning", "AmazonAdListerner.onAdFailedToLoad No ad server here"));
	}

	@Test
	public void networkSharesPickByRangeAndFallBackToTheLast() {
		// An empty list falls back to REVMOB_TYPE; zero weights or equal weights still let both
		// entries be picked; a lone entry with weight 10 is picked every time, since the last
		// entry takes whatever the ranges miss; ad type 5 has no network and gives -1.
		DYNAMIC_ARRAY<AdManager.AdNetworkShare> shares = new DYNAMIC_ARRAY<AdManager.AdNetworkShare>();
		assertEquals(AdManager.REVMOB_TYPE, AdManager.GetNetworkID(shares));
		shares.Add(new AdManager.AdNetworkShare(7, 0));
		shares.Add(new AdManager.AdNetworkShare(8, 0));
		assertEquals(Set.of(7, 8), Picks(shares));
		shares.Clear();
		shares.Add(new AdManager.AdNetworkShare(7, 50));
		shares.Add(new AdManager.AdNetworkShare(8, 50));
		assertEquals(Set.of(7, 8), Picks(shares));
		shares.Clear();
		shares.Add(new AdManager.AdNetworkShare(9, 10));
		assertEquals(Set.of(9), Picks(shares));
		assertEquals(-1, AdManager.GetNetworkIDForAdType(5));
	}

	/** What 1000 picks gave: chance makes a miss of a one-in-a-hundred range unlikely past 1 in 20000. */
	static Set<Integer> Picks(DYNAMIC_ARRAY<AdManager.AdNetworkShare> shares) {
		Set<Integer> picked = new HashSet<Integer>();
		// The set records only which ad types came up at least once, not how often.
		for (int i = 0; i < 1000; i++)
			picked.add(AdManager.GetNetworkID(shares));
		return picked;
	}

	@Test
	public void nextLevelShowsTheBuyScreenEveryFifthLevelThatIsNotAFourth() {
		// By the rule in the test name, levels 5, 10, 15 and 20 are fifths, and 20 is also a
		// fourth, so 21 calls give 3 buy screens.
		for (int i = 0; i < 21; i++)
			AdManager.NextLevelCallback();
		idle();
		int buyScreens = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if ("Unlock Full Version".equals(shadowOf((AlertDialog) shown).getTitle().toString()))
				buyScreens++;
		assertEquals(3, buyScreens);
		assertEquals(21, AdManager.NextLevelCount);
		// Once FreeVersion is false, the callback no longer counts levels, so the count stays at
		// 21.
		AdManager.FreeVersion = false;
		AdManager.NextLevelCallback();
		idle();
		assertEquals(21, AdManager.NextLevelCount);
	}

	/** An 8 by 8 PNG image. */
	static byte[] Png() {
		// Compresses a blank ARGB bitmap at quality 100, so the dialog below can decode it back to
		// an image 8 pixels wide.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	@Test
	public void downloadedPromotionShowsAndItsClickOpensTheLink() throws Exception {
		// A concurrent map because the server thread reads it; promo.xml is added after the server
		// starts because its links need the server's port.
		Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>(Map.of("/promo.png", Png()));
		HttpServer server = serve(files);
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		files.put("/promo.xml", ("<stuff><promotion name=\"Racer\" revision=\"1\"><description title=\"Racer\" text=\"Race now\"/>"
				+ "<link url=\"" + site + "/racer\" platform=\"android\"/><image asset=\"promo.png\" url=\"" + site + "/promo.png\"/>"
				+ "</promotion></stuff>").getBytes());
		// Promo's own address goes to this machine's server
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			Promo.THIS.OnCreate();
			waitFor(() -> dialog() != null);
		} finally {
			// The proxy port is set back to 9 and the server stopped even if the wait fails, so
			// later tests never reach this server.
			System.setProperty("http.proxyPort", "9");
			server.stop(0);
		}
		AlertDialog dialog = dialog();
		assertEquals("Race now", text(dialog, R.id.Promote_Text));
		assertEquals("Racer", text(dialog, R.id.Promote_AppName));
		assertEquals(8, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.Promote_Image)).getBackground()).getBitmap().getWidth());
		// Showing a promotion saves the "Ran Promo for" flag under its name, which ShouldRun
		// checks later.
		assertTrue(REFramework.LoadBooleanSetting("Ran Promo for Racer"));
		// Drains earlier output so that the next frame() starts with the click's command.
		frame();
		dialog.findViewById(R.id.Promote_Text).performClick();
		assertEquals("NativeCommand PromoClick " + site + "/racer", frame().split("\n")[0]);
		assertEquals(site + "/racer", lastStarted().getDataString());
	}

	@Test
	public void promoteBoxOpensTheStorePageOfItsPackage() throws Exception {
		// The image named in the call is written to the data folder before the box is built.
		Files.write(Paths.get(REFramework.GetFilePath("promo.png")), Png());
		REFramework.MessageBoxPromote("Racer", "Race now", "http://127.0.0.1/racer", "com.other.game", "promo.png", "Racer");
		assertEquals("Race now", text(dialog(), R.id.Promote_Text));
		frame();
		// The negative button opens the store page of the target package rather than the link,
		// while the link is still sent to native as PromoClick.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("NativeCommand PromoClick http://127.0.0.1/racer", frame().split("\n")[0]);
		assertEquals(REFramework.GetAppLink(REFramework.GOOGLE, "com.other.game"), lastStarted().getDataString());
	}

	@Test
	public void afterADownloadErrorTheLocalCopyShowsTheUpdatePopupUpToItsFrequency() throws Exception {
		// With nothing to download, OnCreate falls back to this local copy; its app_update entry
		// for this package at version 2.0, against the running 1.0, brings up the popup.
		Files.write(Paths.get(REFramework.GetFilePath("promo.xml")),
				"<stuff><app_update ID=\"com.re3.benchmark\" platform=\"android\" version=\"2.0\" message=\"Faster\" frequency=\"1\"/></stuff>".getBytes());
		Promo.THIS.OnCreate();
		waitFor(() -> dialog() != null);
		assertEquals("Version 2.0", shadowOf(dialog()).getTitle().toString());
		assertEquals("Faster", shadowOf(dialog()).getMessage().toString());
		// The positive button opens this app's own store page.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(REFramework.GetAppLink(REFramework.GOOGLE), lastStarted().getDataString());
		// Frequency is 1 and one popup has already been shown, so running promotions again adds no
		// dialog.
		Promo.THIS.RunPromotions();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void promotionAndUpdateRules() {
		// ShouldRun needs a title, a link, a platform of "all" or "android", a target package
		// other than this app, Ignore false and no saved "Ran Promo" flag; each step below adds or
		// breaks one condition.
		Promo.PromoteTitle promotion = Promo.THIS.new PromoteTitle();
		promotion.Title = "Racer";
		assertFalse(promotion.ShouldRun());
		promotion.Link = "http://127.0.0.1/racer";
		assertFalse(promotion.ShouldRun());
		promotion.Platform = "all";
		assertTrue(promotion.ShouldRun());
		promotion.Platform = "ios";
		assertFalse(promotion.ShouldRun());
		promotion.Platform = "android";
		promotion.TargetPackage = "com.re3.benchmark";
		assertFalse(promotion.ShouldRun());
		promotion.TargetPackage = "com.other.game";
		assertTrue(promotion.ShouldRun());
		promotion.Ignore = true;
		assertFalse(promotion.ShouldRun());
		promotion.Ignore = false;
		REFramework.SaveBooleanSetting("Ran Promo for Racer", true);
		assertFalse(promotion.ShouldRun());

		// ShouldShow needs platform android and this app's ID; Version 1.0, the running version,
		// fails while 2.0 passes, and a saved "AppUpdate Popups" count of 2 against Frequency 2
		// stops it.
		Promo.AppUpdateInfo update = Promo.THIS.new AppUpdateInfo();
		assertFalse(update.ShouldShow());
		update.Platform = "android";
		update.ID = "com.re3.benchmark";
		update.Version = "1.0";
		update.Frequency = 2;
		assertFalse(update.ShouldShow());
		update.Version = "2.0";
		assertTrue(update.ShouldShow());
		update.ID = "com.other.game";
		assertFalse(update.ShouldShow());
		update.ID = "com.re3.benchmark";
		REFramework.SaveIntSetting("AppUpdate Popups", 2);
		assertFalse(update.ShouldShow());

		// Reads day.month; as the asserts show, the current year is kept even when the text names
		// 2030, and "5.03" gives March.
		Calendar date = Promo.THIS.GetCalendarFromString("25.12.2030");
		assertEquals(25, date.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, Promo.THIS.GetCalendarFromString("5.03").get(Calendar.MONTH));
	}
}
