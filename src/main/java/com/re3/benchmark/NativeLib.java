/*
 * Java side of the native library "RelativeBenchmark": a static block loads it, native entry
 * points are declared, and static helpers start purchases, open activities and show a resolution
 * dialog. Work that touches the UI is posted to REFramework.MainActivity's UI thread. Results that
 * go back to native code are queued through GL2JNIView, so those native calls run on the GL
 * thread.
 */
package com.re3.benchmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.bribevel.engine.framework.AdManager;
import com.bribevel.engine.framework.GeneralIAP;
import com.bribevel.engine.framework.REFramework;

public class NativeLib {
	
	static { 
   		// A failed load is only logged; later calls to any native method then throw
   		// UnsatisfiedLinkError.
   		try {
   			System.loadLibrary("RelativeBenchmark");
		} 
        catch (UnsatisfiedLinkError e) {
            	Log.e("Loader", "Processor architecture, not supported");
        }
	}
	
	public static native void onCreate(AssetManager assetManager, boolean PreserveContext, int StoreID, String AppVersion);
	public static native void UnLoad();
	public static native void Load();
	public static native void SurfaceChanged(int w, int h);
	public static native void onTouch(float x, float y, boolean TouchDown, boolean TouchMove, boolean TouchUp);
	public static native void Render();
	public static native void NativeCommand(String Command, String Params);
	public static native void InAppPurchaseActivation(boolean FullVer);
	public static native void MessageBoxCallback(int FromUser);
	public static native void DownloadCallback(boolean Error, String ReturnString);
	public static native String GetScore();
	public static native String GetGLExtensions();
	
	/**
	 * The product IDs are set on every call before branching. Amazon goes straight to the buy
	 * flow, and other stores first show a confirmation box.
	 */
	public static void InAppPurchase()
	{
		REFramework.MainActivity.runOnUiThread(new Runnable() { 
			public void run() {
				GeneralIAP.AmazonProductID = "rebenchmark.fullversion";
				GeneralIAP.GoogleProductID = "relative.benchmark.fullversion";
				GeneralIAP.GooglePublicKey = "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
				
				if(REFramework.StoreID == REFramework.AMAZON)
				{
					GeneralIAP.CallAmazonBuy();					
				}
				else
				{
					GeneralIAP.BuyMessageBox("Unlock Full Version", "Unlocking the Full Version will remove all ads and allow you to enable these extra features :\n" + 
							"- Screen Space Ambient Occlusion\n" +
							"Do you wish to unlock the extra features and remove all ads ?");	
				}
	
			}
		});
	}
	
	/**
	 * ActivityName is compared with three names. A name that matches none still gets the zoom
	 * transition override.
	 */
	public static void StartActivity(final String ActivityName) {
		REFramework.MainActivity.runOnUiThread(new Runnable() { 
			public void run() {
			Log.i("StartActivity", ActivityName);
			if (ActivityName.equals("About")) {
				FlurryAgent.logEvent("Clicked About");
				Log.i("", "Clicked About");
	        	REFramework.StartActivity(REFramework.MainActivity, AboutActivity.class);
			}

	        if (ActivityName.equals("Leaderboards")) {
                FlurryAgent.logEvent("Clicked Leaderboards");
                Log.i("", "Clicked Leaderboards");
                // The score is split on spaces. "X 45.2" gives Res "X" and FPS 45.2, while "X"
                // alone gives FPS 0, because only exactly two tokens count as valid.
                String Score = GetScore();
                String[] scores = Score.split(" ");
                boolean ValidScore = false;
                if(scores.length == 2)
                    ValidScore = true;
                String Res = scores[0];
                double FPS = 0;
                if(ValidScore) {
                    Log.i("GetScore", "Score is valid");
                    FPS = Double.parseDouble(scores[1]);
                }
                Log.i("Java GetScore", Res + " " + FPS);
                // Leaderboards opens no activity here; it only stores the GL extension string in
                // REFramework.
                REFramework.GLExtensions = GetGLExtensions();
            }

			if (ActivityName.equals("Extensions")) {
				REFramework.StartActivity(REFramework.MainActivity, ExtensionsActivity.class);
			}

	 		REFramework.MainActivity.overridePendingTransition(R.anim.zoom_in_in,R.anim.zoom_in_out);

			}});
		return;
	}
	
	public static void Quit()
	{
		AdManager.Quit(Main.THIS);
	}
	
	// Queues the Runnable to run on the GL thread
	public static void RunOnGLThread(Runnable R)
	{
     	GL2JNIView.QueRunnable(R);
	}
	
	/**
	 * Created once and reused by every dialog. It writes into whatever ResEditText holds at click
	 * time, and each DeviceResMB call replaces that field.
	 */
	public static View.OnClickListener DeviceResRBListener = null;
	public static EditText ResEditText = null;
	
	/**
	 * Inflates the given layout, puts Msg into the text field, points 13 preset buttons at the
	 * shared listener and shows a dialog. It must run on the UI thread; MessageBox3Custom posts it
	 * there.
	 */
	public static void DeviceResMB(final Context c, String Title, String Msg, String ButtonStr0, int ButtonID0, String ButtonStr1, int ButtonID1, int CMB_ResID, int CMB_Text_ResID)
	{
		LayoutInflater factory = LayoutInflater.from(c);
	    final View ResOptionsView = factory.inflate(CMB_ResID, null);
	    ResEditText = ResOptionsView.findViewById(CMB_Text_ResID);
	    if(ResEditText != null) {
	        ResEditText.setText(Msg);
	    }
	    
	    // Each preset button copies its label into the resolution field
	    if(DeviceResRBListener == null) {
    		DeviceResRBListener = new View.OnClickListener()
        	{
                public void onClick(View v)
                {
                	// A preset click copies the button's label into the text field, replacing what
                	// the user typed.
                	String SelectedBtnText = (String)((Button) v).getText();
                    if(ResEditText != null) {
                        ResEditText.setText(SelectedBtnText);
                    }
                }
        	};
	    }
	    
	    ResOptionsView.findViewById(R.id.Button01).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button02).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button03).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button04).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button05).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button06).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button07).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button10).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button11).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button12).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button13).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button14).setOnClickListener(DeviceResRBListener);
	    ResOptionsView.findViewById(R.id.Button08).setOnClickListener(DeviceResRBListener);
	    
	    AlertDialog.Builder Builder = new AlertDialog.Builder(c)
	    .setTitle(Title)
	    .setView(ResOptionsView)
	    .setNegativeButton(ButtonStr0, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// The text is read on the UI thread at click time and captured, so the GL-thread
	        	// runnable sends "DeviceRes <text>" before reporting the button ID.
	        	final String Str = ResEditText.getText().toString();
	        	Runnable R = new Runnable() {
	        		public void run() {
	        			NativeCommand("OnEditChanged", "DeviceRes " + Str);
	        			MessageBoxCallback(ButtonID0);
	        		}	   
	        	};
	        	RunOnGLThread(R);
	        }
	    });
	    
	    // A null or empty second label leaves only the negative button.
	    if(ButtonStr1 != null && ButtonStr1.length() > 0) {
		    Builder.setNeutralButton(ButtonStr1, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	final String Str = ResEditText.getText().toString();
		        	Runnable R = new Runnable() {
		        		public void run() {
		        			NativeCommand("OnEditChanged", "DeviceRes " + Str);
		        			MessageBoxCallback(ButtonID1);
		        		}	   
		        	};
		        	RunOnGLThread(R);
		        }
		    });
	    }
	    
		Builder.create();
		Builder.show();

	}

	/**
	 * Posts DeviceResMB to the UI thread with the custom_messagebox layout and its CMB_Text field,
	 * passing the title, message and two label and ID pairs.
	 */
	public static void MessageBox3Custom(final String Title, final String Msg, final String ButtonStr0, final int ButtonID0, final String ButtonStr1,  final int ButtonID1, final String ButtonStr2, final int ButtonID2)
	{

		REFramework.MainActivity.runOnUiThread(new Runnable() {
		public void run() {
			DeviceResMB(REFramework.MainActivity, Title, Msg, ButtonStr0, ButtonID0, ButtonStr1, ButtonID1, R.layout.custom_messagebox, R.id.CMB_Text);
	}});
	}

}
