/*
 * Hosts the benchmark as an Android activity and connects the platform to the native library and
 * the shared REFramework and AdManager statics. onCreate sets the static THIS first, checks the
 * expansion file, wires the views and callbacks, initialises native state and reads the saved
 * full-version flag. Lifecycle events become native commands. Purchase, download, dialog and
 * back-key results are queued through GL2JNIView before they reach native code. As a Cardboard
 * renderer, onDrawFrame drains the local input queue, sends each eye's view and projection
 * matrices as text commands, then calls Render.
 */
package com.re3.benchmark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.amazon.iap.PurchaseActivity;
import com.amazon.iap.PurchaseObserver;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.bribevel.engine.framework.AdManager;
import com.bribevel.engine.framework.DownloadManager;
import com.bribevel.engine.framework.GeneralIAP;
import com.bribevel.engine.framework.Promo;
import com.bribevel.engine.framework.REFramework;
import com.unity3d.plugin.downloader.UnityDownloaderActivity;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;

@SuppressLint("NewApi") public class Main extends Activity implements REFramework.IAP_CALLBACK, REFramework.NativeLibInterface, DownloadManager.DownloadCallback, CardboardView.Renderer {
	/**
	 * Set in onCreate; GetMainOBBFileName and CheckForFullVersion read it, so neither may run
	 * before the activity is created.
	 */
	public static Main THIS = null;

	/**
	 * Filled from the UI thread by touch and trigger handlers and drained in onDrawFrame; every
	 * access locks on the list itself.
	 */
	public static ArrayList<Runnable> InputThreadRunnables = new ArrayList<Runnable>();
	public static void QueRunnable(Runnable r) { synchronized (InputThreadRunnables) { InputThreadRunnables.add(r); } }
	/**
	 * Runs the batch in insertion order while holding the lock, so a UI thread that is queueing
	 * waits until the batch ends; the clear afterwards makes each runnable run once.
	 */
	public static void DispatchRunnables() {
		synchronized (InputThreadRunnables) {
			int Count = InputThreadRunnables.size();
			if(Count > 0) {
				for(int i = 0; i < Count; ++i) {
					InputThreadRunnables.get(i).run();
				}
				InputThreadRunnables.clear();
			}
		}
	}

	GL2JNIView mView;
	ViewGroup Root;
	/**
	 * Stays true until the saved flag or a completed purchase clears it; native code gets the
	 * value through InAppPurchaseActivation.
	 */
	boolean FreeVersion = true;
	/**
	 * Becomes true only on API 11 and above; onResume uses it to decide whether native state has
	 * to be rebuilt.
	 */
	boolean PreserveContext = false;
	/**
	 * Lets onResume tell a resume after a pause from the first resume that follows onCreate.
	 */
	boolean HasBeenPaused = false;

    public static String GetMainOBBFileName() {
    	// The path is Helpers' save directory plus the main expansion file name for version code
    	// 81.
    	return Helpers.getSaveFilePath(THIS) + "/" + Helpers.getExpansionAPKFileName(THIS, true, 81);
    }
    
    /**
     * Returns true and launches the downloader activity when the file is missing or too short, and
     * returns false otherwise; it runs in onCreate and on every resume.
     */
    protected boolean DownloadOBBIfNeeded()
    {
    	Class<?> activityClass = null;
		try {
			// The class is looked up by name; if the lookup fails, activityClass stays null and
			// only a log line records it.
			activityClass = Class.forName("com.unity3d.plugin.downloader.UnityDownloaderActivity");
		} catch (Exception e) {
			Log.i("", e.toString());
		}
    	
    	File file = new File(GetMainOBBFileName());
    	
    	boolean ShouldDownload = true;
    	
    	// Skip the download when the expansion file is already complete
    	if (file.exists()) {
    		// A file of 99489576 bytes still triggers a download; 99489577 bytes or more counts as
    		// complete.
    		if (file.length() >= 99489577)
    			ShouldDownload = false;
        }

    	// The downloader gets its package context before any launch, whether or not a download is
    	// started.
    	UnityDownloaderActivity.PackageContext = this;
    	if( ShouldDownload ) {
    		REFramework.StartActivity(this,activityClass);
    	}
    	
    	return ShouldDownload;
    }
    
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first, because DownloadOBBIfNeeded reaches THIS through GetMainOBBFileName.
		THIS = this;
		
		REFramework.MainActivity = this;
		REFramework.AppNameResID = R.string.app_name;

		DownloadOBBIfNeeded();
		REFramework.SetAppNameAndVersionInTitle();

        REFramework.SetupFullScreen();
        
		setContentView(R.layout.main);

        mView = findViewById(R.id.render_view);
		Root = findViewById(R.id.RelativeLayoutMain);
		REFramework.ViewRoot = Root;
        // This activity receives the native-lib and download callbacks it implements below.
        REFramework.NativeLibCallbacks = this;
        REFramework.NativeDownloadCallback = this;

		PreserveContext = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	 		if(mView != null) {
	 			mView.setPreserveEGLContextOnPause(true); // Need this inside the glSurfaceView, make sure this is only called for 3.0 and above version
	 		}
	 		// Set on API 11 and above even when mView is null.
	 		PreserveContext = true;
		}

        // Native init must come before CheckForFullVersion, which calls InAppPurchaseActivation.
        NativeLib.onCreate(getAssets(), PreserveContext, REFramework.StoreID, REFramework.GetAppVersion());
        CheckForFullVersion();

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		AdManager.MainRoot = Root;
		AdManager.IAPCallback = this;

		AdManager.FLURRY_ID = "YOUR_FLURRY_API_KEY";
		AdManager.ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";
		AdManager.REVMOB_ID = "YOUR_REVMOB_APP_ID";
		AdManager.REVMOB_ID_AMAZON = "YOUR_REVMOB_AMAZON_APP_ID";
		AdManager.CHARTBOOST_ID = "YOUR_CHARTBOOST_APP_ID";
		AdManager.CHARTBOOST_SIG = "YOUR_CHARTBOOST_APP_SIGNATURE";
		// Ads are switched off before AdManager's own onCreate runs.
		AdManager.Enabled = false;
		AdManager.THIS.onCreate(false);

		// Promo takes its layout and view IDs from these fields.
		Promo.R_layout_promote = R.layout.promote;
		Promo.R_id_Promote_Text = R.id.Promote_Text;
		Promo.R_id_Promote_AppName = R.id.Promote_AppName;
		Promo.R_id_Promote_Image = R.id.Promote_Image;
	}
	
	/**
	 * Reads HasFullVersion from the preferences named by PurchaseActivity.currentUser. A missing
	 * key reads as false and keeps the free version. It can only clear FreeVersion, never set it
	 * back, and it reports the current state to native code on every call.
	 */
	public static void CheckForFullVersion() {
		PurchaseObserver.Callback = THIS;
        GeneralIAP.Callback = THIS;
        
        SharedPreferences mPrefs = THIS.getSharedPreferences(PurchaseActivity.currentUser, MODE_PRIVATE);
        if(mPrefs != null) {
        	if(mPrefs.getBoolean("HasFullVersion", false)) {
        		THIS.FreeVersion = false;
        	}
        }
        
        NativeLib.InAppPurchaseActivation(THIS.FreeVersion);
        
        if(!THIS.FreeVersion) {
			THIS.runOnUiThread(new Runnable() { @Override public void run() { AdManager.THIS.RemoveAllAds(); } });
        }
	}

	/**
	 * Saves the flag with the Amazon observer's editor when StoreID is AMAZON and with the app's
	 * own preferences otherwise. commit writes it synchronously, then the UI thread flips
	 * FreeVersion, tells native code and removes the ads.
	 */
	@Override
	public void UnlockFullVersion()
	{
		Log.i("************", "InAppPurchaseCallback");
		
        SharedPreferences.Editor mEditor;
		if(REFramework.StoreID == REFramework.AMAZON) {
			mEditor = PurchaseObserver.THIS.getSharedPreferencesEditor();
		}
		else {
			mEditor = getSharedPreferences(PurchaseActivity.currentUser, MODE_PRIVATE).edit();
		}
			
        mEditor.putBoolean("HasFullVersion", true);
       	mEditor.commit();
       	
       	THIS.runOnUiThread(new Runnable() { 
   		public void run() { 
	           	THIS.FreeVersion = false;
	            NativeLib.InAppPurchaseActivation(THIS.FreeVersion);
	            AdManager.THIS.RemoveAllAds();
   		} });
	}
	
	/**
	 * Only a Back key-down is consumed and turned into a native "OnBack"; every other key returns
	 * false, so the default handling still applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Processed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	// Queue this so it runs in the GL Thread
            	GL2JNIView.QueRunnable( new Runnable() {
            		public void run() {
            			NativeLib.NativeCommand("OnBack", "");
            		}
            	});
            	Processed = true;
                break;
            }
        }

        return Processed;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        if (mView != null) {
            mView.onPause();
        }
        HasBeenPaused = true;
        AdManager.THIS.onPause();
        // Sent at once on the calling thread, unlike the callbacks that are queued.
        NativeLib.NativeCommand("OnPause", "");
        
		REFramework.PauseSounds();
		overridePendingTransition(R.anim.zoom_out_in, R.anim.zoom_out_out);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume();
        }
		// HasBeenPaused is false on the first resume after onCreate, which keeps native init from
		// running twice.
		if(HasBeenPaused) {
			// Without a preserved GL context the native side has to be set up again
			if(!PreserveContext)
			{
				Log.i("PreserveContext = false","Starting fresh NativeLib.UnLoad->Load");
				NativeLib.onCreate(getAssets(), PreserveContext, REFramework.StoreID, REFramework.GetAppVersion());
				CheckForFullVersion();
			}
		}

		REFramework.SetupFullScreen();
		REFramework.SetAllWidgetCallbacks();
		
		REFramework.ResumeSounds();

		AdManager.THIS.onResume();
        NativeLib.NativeCommand("OnResume", "");
        REFramework.LightsOutMode(mView);
    	// Checked again on each resume, so coming back while the file is still short launches the
    	// downloader again.
    	DownloadOBBIfNeeded();

		overridePendingTransition(R.anim.zoom_in_in, R.anim.zoom_in_out);
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("MainActivity", "onRestart");
		// If the static has been cleared, onCreate runs again with no saved state to rebuild the
		// static wiring.
		if(THIS == null) {
			Log.i("onRestart", "THIS == null, manually calling onCreate");
			onCreate(null);
		}
	}

	@Override 
	protected void onStart() {
		super.onStart();
		AdManager.THIS.onStart();
	}

	@Override 
	public void onStop() {
		super.onStop();
		AdManager.THIS.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();    

		NativeLib.NativeCommand("OnDestroy", "");
		REFramework.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}

	@Override
	public void ShowBuyScreen() {
        NativeLib.InAppPurchase();
	}

	@Override
	public void MessageBoxResultCallback(final int buttonID) {
     	GL2JNIView.QueRunnable( new Runnable() {
    		public void run() {
    			NativeLib.MessageBoxCallback(buttonID);
    		}
    	});
	}
	
	@Override
	public void FinishedDownload(final String Result) {
     	GL2JNIView.QueRunnable( new Runnable() {
    		public void run() {
    			NativeLib.DownloadCallback(false, Result);
    		}
    	});
	}

	@Override
	public void DownloadError(final String fileName, Exception Error) {
		if(Error != null) {
			Log.i("DownloadManager", "Error" + Error);
		}
		
     	GL2JNIView.QueRunnable( new Runnable() {
    		public void run() {
    			NativeLib.DownloadCallback(true, fileName);
    		}
    	});
	}

	@Override
	public void NativeCommand(final String Command, final String Params) {
     	GL2JNIView.QueRunnable( new Runnable() {
    		public void run() {
    			NativeLib.NativeCommand(Command, Params);
    		}
    	});
	}

	@Override
	protected void  onActivityResult (int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		Log.i("onSurfaceChanged", "width " + width + " height " + height);
	}


	@Override
	public void onSurfaceCreated(EGLConfig config) {

	}

	/**
	 * Makes the surface-size call happen only on the first drawn frame.
	 */
	boolean ViewportInitialized = false;
	float[] HeadTransformMat = new float[16];
	/**
	 * Joins the 16 floats in array order with single spaces; an identity matrix gives "1.0 0.0 0.0
	 * 0.0 0.0 1.0 …". The array needs at least 16 entries.
	 */
	String Mat4x4ToString(float[] m) {
		return m[0] + " " + m[1] + " " + m[2] + " " + m[3]
			+ " " + m[4] + " " + m[5] + " " + m[6] + " " + m[7]
			+ " " + m[8] + " " + m[9] + " " + m[10] + " " + m[11]
			+ " " + m[12] + " " + m[13] + " " + m[14] + " " + m[15];
	}

	public void onNewFrame(HeadTransform headTransform) {

	}

	public void onDrawEye(Eye eye) {

	}

	@Override
	public void onFinishFrame(Viewport viewport) {
	}

	@Override
	public void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye) {
		// Only the left eye's size is used; a 960x1080 left viewport leads to SurfaceChanged(1920,
		// 1080).
		if(!ViewportInitialized)
		{
			Viewport v1 = leftEye.getViewport();
			Log.i("InitializeViewport", "Viewport1 is "+v1.x + " " + v1.y + " " + v1.width + " " + v1.height + " FOV = " + leftEye.getFov().toString());
			Viewport v2 = rightEye.getViewport();
			Log.i("InitializeViewport", "Viewport2 is "+v2.x + " " + v2.y + " " + v2.width + " " + v2.height + " FOV = " + rightEye.getFov().toString());

			int Width = v1.width;
			int Height = v1.height;
			NativeLib.SurfaceChanged(Width*2, Height); // Width * 2 since we have 2 viewports from cardboard
			ViewportInitialized = true;
		}
		// Queued input runs before the matrices are sent and Render is called, so touches take
		// effect in this frame.
		DispatchRunnables();
		headTransform.getHeadView(HeadTransformMat, 0);
		String LeftEyeView = Mat4x4ToString(leftEye.getEyeView());
		String RightEyeView = Mat4x4ToString(rightEye.getEyeView());
		// Projections use a near plane of 1 and a far plane of 9000; index 1 in the command names
		// is the left eye and index 2 the right eye.
		String LeftEyeProj = Mat4x4ToString(leftEye.getPerspective(1, 9000));
		String RightEyeProj = Mat4x4ToString(rightEye.getPerspective(1, 9000));
		NativeLib.NativeCommand("EyeView1", LeftEyeView);
		NativeLib.NativeCommand("EyeView2", RightEyeView);
		NativeLib.NativeCommand("EyeProj1", LeftEyeProj);
		NativeLib.NativeCommand("EyeProj2", RightEyeProj);

		NativeLib.Render();
	}

	@Override
	public void onRendererShutdown() {

	}

	/**
	 * Pointer down and up are found through the masked action code, while plain DOWN, UP and MOVE
	 * are compared with the raw action. Each pointer gets its own queued runnable with the same
	 * flags, so two fingers moving queue two Move calls. The event is always consumed.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean TouchDown = false, TouchMove = false, TouchUp = false;
		
        int action      = event.getAction();
        int actionCode  = action & MotionEvent.ACTION_MASK;
        TouchDown = (actionCode == MotionEvent.ACTION_POINTER_DOWN);
        TouchUp = (actionCode == MotionEvent.ACTION_POINTER_UP);
        
		// For multitouch's POINTER_DOWN/UP events to work
        if ( action == MotionEvent.ACTION_DOWN ) {
			TouchDown = true;
		}
		else if ( action == MotionEvent.ACTION_UP ) {
			TouchUp = true;
		}
        else if(action == MotionEvent.ACTION_MOVE) {
        	TouchMove = true;
        }
        
        // Handle Multiple Touches
        int PointerCount = event.getPointerCount();
        for(int i = 0; i < PointerCount; ++i)
        {
        	// A fresh PointerCoords is made for each pointer, because the runnable reads it later
        	// on the render thread.
        	final MotionEvent.PointerCoords PointerCoord = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, PointerCoord);
        	final boolean Down2 = TouchDown, Move2 = TouchMove, Up2 = TouchUp;
	        Runnable RTouch = new Runnable() {
	            public void run() {
	        		NativeLib.onTouch(PointerCoord.x, PointerCoord.y, Down2, Move2, Up2);
	        		Log.i("REBenchmark", "After NativeLib.onTouch");
	        	}};
			synchronized (InputThreadRunnables) {
				InputThreadRunnables.add(RTouch);
	        }
        }
        
		return true;
	}

	/**
	 * Queues a down and then an up at the fixed point (1129, 615), forming one tap that runs on
	 * the next onDrawFrame.
	 */
	public void onCardboardTrigger() {
		Log.i("RB", "onCardboardTrigger");
        Runnable ClickQue = new Runnable() {
           public void run() {
       			NativeLib.onTouch(1129, 615, true, false, false);
			    NativeLib.onTouch(1129, 615, false, false, true);
       		}};
        QueRunnable(ClickQue); // Que the runnable
	}
}
