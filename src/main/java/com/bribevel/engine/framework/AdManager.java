/*
 * Holds static ad state for the app and drives banner, full-screen and more-apps actions from the
 * activity lifecycle. onCreate picks the banner network list by store and loads the AdMob and
 * Amazon banners. For the free version it also starts a background thread that posts LoadBannerAd
 * to the UI thread every 30 seconds; onPause stops that thread and onResume starts a new one.
 * LoadBannerAd draws a network from the weighted share lists and reloads that network's banner.
 * The shared static FreeVersion flag gates banners, the refresh thread and level-end ads, and
 * RemoveAllAds clears it.
 */
package com.bribevel.engine.framework;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdManager implements AdListener {
	
	/**
	 * Single instance passed as the Amazon banner's listener, so its onAd callbacks receive that
	 * banner's events.
	 */
	public static AdManager THIS = new AdManager();
	
	/**
	 * When false, every lifecycle method returns at once, except that onCreate still initialises
	 * FlurryAgent first.
	 */
	public static boolean          Enabled          = true;  // Turns off all ads

	public static REFramework.IAP_CALLBACK IAPCallback = null;
	
	public static String FLURRY_ID                    = ""; // Only used for Flurry Analytics

	public static String ADMOB_ID                     = ""; // Google Admob

	public static String REVMOB_ID                    = "";
	/**
	 * Takes REVMOB_ID's value when the class initialises; assigning REVMOB_ID later does not
	 * change this field, so both must be set separately.
	 */
	public static String REVMOB_ID_AMAZON             = REVMOB_ID; // Amazon version.
	
	public static String CHARTBOOST_ID                = "";
	public static String CHARTBOOST_SIG               = ""; // Chartboost
	
	public static int    R_id_GoogleAdID              = 0;
	public static int    R_id_AmazonAdID              = 0;
	
	public static ViewGroup     MainRoot              = null;
	
	public static AdLayout adView                     = null; // Amazon Ads main view.
	public static AdView   AdMobView                  = null; // View of the SmartBanner

	public static boolean ExitAdClicked               = false;
	
	/**
	 * Read by the refresh thread, its posted runnables, LoadAdMobAd and NextLevelCallback, so
	 * clearing it stops banner refresh and level-end ads.
	 */
	public static boolean        FreeVersion         = true;

	public static boolean        EnableFlurryAds     = false;
	
	public static String AMAZON_APP_KEY = "";
	
	/**
	 * REVMOB_TYPE and CHARTBOOST_TYPE name more-apps networks, while ADMOB, FLURRY and AMAZON_ADS
	 * name banner networks; the values overlap across the groups, so an ID only has meaning with
	 * the list it came from.
	 */
	public static int REVMOB_TYPE = 0;
	public static int CHARTBOOST_TYPE = 1;
	public static int TAP_CONTEXT_TYPE = 1;
	
	public static int ADMOB      = 0;
	public static int FLURRY     = 1;
	public static int AMAZON_ADS = 2;
	
	public static int BANNER    = 0;
	public static int MORE_APPS = 1;
	
	/**
	 * Counts LoadBannerAd calls; any value above zero makes later calls hide the AdMob banner
	 * before reloading.
	 */
	public static int AdRepeat = 0;
	
	
	/**
	 * One weighted entry in a share list, where Chance is the width of this network's slice of the
	 * roll in GetNetworkID.
	 */
	static class AdNetworkShare {
		public int NetworkID;
		public int Chance;
		
		public AdNetworkShare( int INetworkID, int IChance ){
			NetworkID = INetworkID;
			Chance    = IChance;
			
			
		}
		
		
	}
	
	static DYNAMIC_ARRAY<AdNetworkShare> BannerShares = new DYNAMIC_ARRAY<AdNetworkShare>();
	static DYNAMIC_ARRAY<AdNetworkShare> MoreAppsShares = new DYNAMIC_ARRAY<AdNetworkShare>();
	
	/**
	 * Fills the share lists once, and a non-empty BannerShares means this already ran, so repeated
	 * onCreate calls add no duplicates. The AMAZON store gets Amazon banners and every other store
	 * gets AdMob, each with the full weight of 100.
	 */
	static void InitializeShares() {
		
		if ( BannerShares.Size != 0 ) {
			return;
		}
		
		if ( REFramework.StoreID == REFramework.AMAZON) {
			BannerShares.Add( new AdNetworkShare( AMAZON_ADS, 100 ) );		
		} else {
			BannerShares.Add( new AdNetworkShare( ADMOB, 100 ) );				
		}
		
		MoreAppsShares.Add( new AdNetworkShare( REVMOB_TYPE, 100 ) );
		
	}
	
	/**
	 * Adds each Chance to a running total and returns the first entry whose slice from
	 * old_position to position contains the roll r. With shares ADMOB 30 and AMAZON_ADS 70, r = 45
	 * misses 0..30, then hits 30..100 and returns AMAZON_ADS. If no slice contains r, the last
	 * entry wins, and an empty list yields REVMOB_TYPE.
	 */
	static int GetNetworkID( DYNAMIC_ARRAY<AdNetworkShare> Shares ){
		int r = REFramework.Random( 100 );
		int position = 0;
		
		for ( int i = 0; i < Shares.Size; i++ ) {
			int old_position = position;
			
			position += Shares.get( i ).Chance;
			
			if ( r >= old_position && r <= position ) {
				// Found it!
				return Shares.get( i ).NetworkID;
			}				
		}
		
		if ( Shares.Size > 0 ) {
			return Shares.get( Shares.Size - 1 ).NetworkID;
		}
		
		return REVMOB_TYPE;
		
		
	}
	
	/**
	 * Returns -1 for any ad type other than BANNER or MORE_APPS.
	 */
	static int GetNetworkIDForAdType( int AdType ){
		if ( AdType == BANNER ) {
			return GetNetworkID( BannerShares );
		} else if ( AdType == MORE_APPS ){
			return GetNetworkID( MoreAppsShares );
		}
		
		return -1;
	}
	
	
	/**
	 * FlurryAgent.init runs before the Enabled check, so it happens even with ads off;
	 * InitializeShares must run before the refresh thread calls LoadBannerAd.
	 */
	public void onCreate( boolean free ) {
		FlurryAgent.init( REFramework.MainActivity, FLURRY_ID );	        
		
		if ( Enabled == false ) {
			return;
		}
		
		InitializeShares();
		
		if ( ( CHARTBOOST_ID != null ) &&
			 ( CHARTBOOST_ID.length() > 0 ) &&
			 ( CHARTBOOST_SIG != null ) ) {
			
			// Chartboost is disabled
			
		}
		
		// Set before the loads below because LoadAdMobAd passes FreeVersion to its three-argument
		// overload, where false removes the AdMob banner instead of loading it.
		FreeVersion = free;
		
		LoadAdMobAd();
		LoadAmazonAd();
		
		if ( free == false ) {
			return;
		}
		
		CreateAdThread();	
		
	}
	
	/**
	 * Flurry sessions start only when FLURRY_ID is non-empty, and onStop ends them under the same
	 * test.
	 */
	public void onStart(){
		if ( Enabled == false ) {
			return;
		}
		
		// Start Flurry only if enabled
		if ( ( FLURRY_ID != null ) && ( FLURRY_ID.length() > 0 ) ) {
			FlurryAgent.setCaptureUncaughtExceptions( true );
			FlurryAgent.onStartSession( REFramework.MainActivity );
		}
		
	}
	
	public void onResume(){
		if ( Enabled == false ) {
			return;
		}
		
		// onPause cleared the thread reference, so in the free version this starts a fresh refresh
		// thread.
		CreateAdThread();
		
		if ( AdMobView != null ) {
			AdMobView.resume();
		}
		
	}
	
	public void onPause(){
		if ( Enabled == false ) {
			return;
		}
		
		// Interrupts the refresh thread so no banner reloads are posted while the activity is
		// paused.
		StopAdThread();
		
		if ( AdMobView != null ) {
			AdMobView.pause();
		}		
	}
	
	public void onStop(){
		if ( Enabled == false ) {
			return;
		}
		
		try {
			// Stop Flurry if it's enabled
			if ( ( FLURRY_ID != null ) && ( FLURRY_ID.length() > 0 ) ) {		
				FlurryAgent.onEndSession( REFramework.MainActivity );			
			}
			
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts LoadBannerAd to the UI thread, then sleeps 30 seconds, in a loop. The loop ends only
	 * when an InterruptedException escapes it, either from StopAdThread interrupting the sleep or
	 * from the thread's own interrupt after FreeVersion turns false.
	 */
	static class UpdateAdThread extends Thread {
		

		public void run(){
			if ( FreeVersion == false ) {
				return;
			}
			
			try {
				while ( true ) {
					
					REFramework.MainActivity.runOnUiThread( new Runnable() {
						public void run() {
							
							if ( FreeVersion == false ) {
								return;
							}
							
							LoadBannerAd();
						}
					});
					
					Thread.sleep( (1000 * 30) );
					// interrupt() only sets this thread's flag. The loop posts one more runnable,
					// which returns at its FreeVersion check, and then the next sleep throws at
					// once and ends the thread.
					if ( FreeVersion == false ) {
						// Interrupt 
						interrupt();
					}
				}
						
			} catch( InterruptedException e ) {
				e.printStackTrace();				
			}
		}
	}
	
	public static UpdateAdThread UpdateAdThreadInstance = null;
	
	/**
	 * Starts at most one refresh thread, and only in the free version; a non-null instance means
	 * one is already running.
	 */
	public void CreateAdThread(){
		if ( FreeVersion == true ) {		
			if ( UpdateAdThreadInstance == null ) {
				UpdateAdThreadInstance = new UpdateAdThread();
				UpdateAdThreadInstance.start();
			}
		}
	}
	
	/**
	 * Clearing the reference lets the next CreateAdThread start a new thread, since an interrupted
	 * thread that has ended cannot be restarted.
	 */
	public void StopAdThread(){		
		if ( UpdateAdThreadInstance != null ) {
			try {
				UpdateAdThreadInstance.interrupt();
			} catch( Exception e ) {
				e.printStackTrace();
			}
			UpdateAdThreadInstance = null;
		}
	}
	
	public void onAdCollapsed( AdLayout view ){
	}
	
	public void onAdExpanded( AdLayout view ){
	}
	
	public void onAdFailedToLoad( AdLayout view, AdError error ){
		Log.i( "Warning", "AmazonAdListerner.onAdFailedToLoad " + error.getMessage() );
	}

	public void onAdLoaded( AdLayout view, AdProperties properties ) {

	}
	
	/**
	 * The view lookup, listener setup and app-key registration happen only while adView is null
	 * and R_id_AmazonAdID is set; later calls just request a new ad. On the GOOGLE store the view
	 * is detached from its RelativeLayout parent, so ads still load into it but it is not on
	 * screen.
	 */
	public static void LoadAmazonAd() {
		if ( ( adView == null ) && ( R_id_AmazonAdID != 0 ) ) {
			adView = REFramework.MainActivity.findViewById(R_id_AmazonAdID );
			
			if ( adView != null ) {
				adView.setListener( THIS );
				
				if ( REFramework.StoreID == REFramework.GOOGLE ) {
					RelativeLayout rl = (RelativeLayout)adView.getParent();
					if ( rl != null ) {
						rl.removeView( adView );
					}
				}				
			}			
			
			AdRegistration.enableLogging(true);
	        try {	        	
	            AdRegistration.setAppKey( AMAZON_APP_KEY );
	        } catch ( Exception e ) {
	            Log.e("", "Exception thrown: " + e.toString());
	        }	
			
		}
		
		if ( adView != null ) {
	        /* Create an ad target to target the request. */
	        AdTargetingOptions adOptions = new AdTargetingOptions();
	        adView.loadAd( adOptions );		
		}
	}	
	
	/**
	 * Any status other than the three checked ones counts as available; for those three an error
	 * dialog is shown and AdMob setup is skipped.
	 */
	static boolean AreGooglePlayServicesAvailable() {
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( REFramework.MainActivity );
	    if ( status != ConnectionResult.SERVICE_MISSING
	         && status != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
	         && status != ConnectionResult.SERVICE_DISABLED ) {
	         return true;
	    }
	    GooglePlayServicesUtil.getErrorDialog(status, REFramework.MainActivity, 0).show();
	    return false;
	}
	
	/**
	 * Returns at once on the AMAZON store. The AdMob view is built once, as a smart banner at the
	 * bottom centre of REFramework.ViewRoot, and given id 77 so the overload can find it with
	 * findViewById. If Play services are unavailable, the method returns before the overload. If
	 * construction throws, the error is logged and the overload still runs with the current id.
	 */
	public static void LoadAdMobAd() {
		
		if ( REFramework.StoreID == REFramework.AMAZON ) {
			return; // AdMob is not on Amazon store!!
		}
		
		if ( AdMobView == null ) {
			
			try {
				
				if ( AreGooglePlayServicesAvailable() == false ) {
					return;
				}
				
				AdMobView = new AdView( REFramework.MainActivity );
				AdMobView.setAdSize( AdSize.SMART_BANNER );
				AdMobView.setAdUnitId( ADMOB_ID );
				
				// Create the adView
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
				rlp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
				rlp.addRule( RelativeLayout.CENTER_HORIZONTAL );
				
				AdMobView.setLayoutParams( rlp );				 
				((ViewGroup)REFramework.ViewRoot).addView( AdMobView );
				
				AdManager.R_id_GoogleAdID = 77;
				AdMobView.setId( R_id_GoogleAdID );
				AdMobView.setBackgroundColor( Color.TRANSPARENT );
				AdMobView.bringToFront();
				
			} catch( Throwable t ) {
				Log.e( "LoadAdMobAd", "ERROR!!!" );
				t.printStackTrace();
			}

		}
		
		LoadAdMobAd( R_id_GoogleAdID, REFramework.MainActivity, FreeVersion );
	}
	
	/**
	 * The Enabled parameter hides the static field. When false, the view with BannerID is removed
	 * from its RelativeLayout parent. When true, the view is looked up again and made visible,
	 * which undoes RemoveBannerAds, and it is sent a new AdRequest.
	 */
	public static void LoadAdMobAd( int BannerID, Activity MainActivity, boolean Enabled ) { 
		if ( Enabled == false ) {
			AdView Banner = MainActivity.findViewById( BannerID );
			if ( Banner != null ) {
				RelativeLayout rl = (RelativeLayout)Banner.getParent();
				rl.removeView( Banner );				
			}
			return;
		}
		
        AdRequest adRequest = new AdRequest.Builder().build();
		
		AdMobView = MainActivity.findViewById( BannerID );
		
		if ( AdMobView != null ) {
			AdMobView.setVisibility( View.VISIBLE );
			AdMobView.loadAd( adRequest );			
		}
		
	}
	
	/**
	 * Clearing FreeVersion first makes LoadAdMobAd remove the AdMob banner, and it also stops the
	 * refresh thread and NextLevelCallback from showing ads.
	 */
	public void RemoveAllAds() {
		FreeVersion = false;
		LoadAdMobAd();
	}
	
	public static void ChartBoostMoreApps() {
		ChartBoostMoreApps( CHARTBOOST_ID, CHARTBOOST_SIG );
	}
	
	public static void ChartBoostMoreApps( String ChartBoostID, String ChartBoostSig ){
		
		// Chartboost is disabled
		
	}
	
	/**
	 * Opens the store page of the first of three hard-coded packages that differs from this app's
	 * own package; for example, when the app runs as the first one, the second page opens.
	 */
	public static void OpenLinkUniversalAlternative() {
		String PackageName = REFramework.GetPackageName();
		
		if ( PackageName.equals( "com.re3.benchmark" ) == false ) {
			REFramework.OpenAppPage( "com.re3.benchmark" );
		} else if ( PackageName.equals( "com.hands.of.time" )  == false ) {
			REFramework.OpenAppPage( "com.hands.of.time" );
		} else if ( PackageName.equals( "com.bribevel.puzzle.free" ) == false ) {
			REFramework.OpenAppPage( "com.bribevel.puzzle.free" );
		}
	}
	
	public static void ShowFullScreenAd() {
		if ( REFramework.StoreID == REFramework.SAMSUNG ) {
			
		}
	}
	
	/**
	 * From the second call on, the AdMob banner is hidden first, and LoadAdMobAd shows it again if
	 * AdMob is drawn. FLURRY and any other ID load nothing, but AdRepeat still counts the call.
	 */
	public static void LoadBannerAd(){
	  if(AdRepeat > 0) RemoveBannerAds();
	  int AdNetworkID = GetNetworkIDForAdType( BANNER );		
	  
	  if ( AdNetworkID == ADMOB ) {
	    LoadAdMobAd();
	    
	  } else if ( AdNetworkID == AMAZON_ADS ) {
	    LoadAmazonAd();
	    
	  } else if ( AdNetworkID == FLURRY ) {
	    
	  }
	  
	  AdRepeat++;
	}
	
	public static void RemoveBannerAds(){
		if( AdMobView != null && AdMobView.getParent() != null){
			AdMobView.setVisibility ( View.INVISIBLE );
		}
	}
	
	/**
	 * Draws from MoreAppsShares. REVMOB_TYPE and any unknown ID both open the alternative store
	 * page, while CHARTBOOST_TYPE goes to ChartBoostMoreApps.
	 */
	public static void OpenAdLink() {		
		int NetworkID = GetNetworkIDForAdType( MORE_APPS );		
		
		if ( NetworkID == REVMOB_TYPE ){
			// RevMob
			OpenLinkUniversalAlternative();
			
		} else
		if ( NetworkID == CHARTBOOST_TYPE ) {
			// ChartBoost
			ChartBoostMoreApps();
			
		} else {
			OpenLinkUniversalAlternative();
		}	
		
	}
	
	
	/*************************************** 
	 *        Revmob                       *
	 ***************************************/
	 
	static int NextLevelCount = 0;
	
	/**
	 * Sends the task to the background on the UI thread instead of finishing the activity.
	 */
	public static void Quit( Activity activity ) {
		Log.i( "AdManager", "Quit" );
		
		activity.runOnUiThread( new Runnable() {
			public void run() {
				Log.i( "AdManager", "Quit->moveTaskToBack" );
				activity.moveTaskToBack(true); 
			}
		});
		
		
	}
	
	/**
	 * The negative button sends the task to the background; the positive one calls
	 * RevMob_OpenAdLink.
	 */
	public static void MoreGames() {
		
		Log.i( "AdManager", "MoreGames Popup" );
		
		REFramework.MessageBox2( REFramework.MainActivity, "More Games ?", "Would you like to check out a free game ?", "No thanks", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which ) {

				REFramework.MainActivity.runOnUiThread( new Runnable() {
					public void run() {
						Log.i( "AdManager", "MoreGames Popup->moveTaskToBack" );
						REFramework.MainActivity.moveTaskToBack(true); 
					}
				});
				
			}
			
		}, "OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which ) {
				RevMob_OpenAdLink();
				
			}
			
		});
			
	
	}
	
	public static String GetRevMobID() {
		
		if ( REFramework.StoreID == REFramework.AMAZON ) {
			return REVMOB_ID_AMAZON;
		}
		
		return REVMOB_ID;
	}
	
	public static void AdMobFullScreenAd() {
		// The interstitial is shown from its onAdLoaded callback, so it appears only once the
		// request has completed.
		final InterstitialAd interstitial = new InterstitialAd( REFramework.MainActivity );
		interstitial.setAdUnitId( ADMOB_ID );
		interstitial.setAdListener( new com.google.android.gms.ads.AdListener() {
			@Override public void onAdLoaded() { interstitial.show(); }
		});
		interstitial.loadAd( new AdRequest.Builder().build() );
	}
	
	public static void FullScreenAd() {
		RevMob_FullScreenAd();
	}
	
	/**
	 * The check and the counter run inside the UI-thread runnable, so each free-version call
	 * advances NextLevelCount by one, whether or not an ad or a buy screen appears.
	 */
	public static void NextLevelCallback(){
	  
		if ( FreeVersion == false ) {
			return;
		}	
		
	  REFramework.MainActivity.runOnUiThread( new Runnable() {
			public void run() {
				// The modulo 4 check comes first, so NextLevelCount 0, 4, 8 and 20 show a full-screen ad,
				// while 5, 10 and 15 show the buy screen. NextLevelCount is touched only on the UI thread.
				if ( ( NextLevelCount % 4 ) == 0 ) {
					FullScreenAd();					
				} else if ( ( NextLevelCount % 5 ) == 0 ) {
					Log.i( "NextLevelCallback", "IAP" );
					
					if ( IAPCallback != null ) {
						IAPCallback.ShowBuyScreen();						
					}
				}		
				NextLevelCount++;
			}
	  });
	  
	}
	
	public static void RevMob_FullScreenAd() {
	}
	
	/**
	 * Only logs and sets ExitAdClicked; no link is opened here.
	 */
	public static void RevMob_OpenAdLink() {
		Log.i( REFramework.GetPackageName(), "RevMob_OpenAdLink" );
		ExitAdClicked = true;
	}
	
	
}
