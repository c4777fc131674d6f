/*
 * Static helpers that connect a native engine to the Android activity: dialogs, file and
 * preference I/O, views found by tag, sounds, notifications, store links and intents. Most methods
 * read the static MainActivity, which must be set before they run, and many post their work with
 * runOnUiThread so that callers on other threads can use them. User choices go back to the engine
 * through NativeLibCallbacks, either as NativeCommand with a command name and a value string or as
 * MessageBoxResultCallback with a button ID. Widgets are looked up under ViewRoot by tag string,
 * and SoundArray holds the MediaPlayer instances that onPause, onResume and onDestroy pause,
 * restart and release.
 */
package com.bribevel.engine.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

//Some android framework routines
public class REFramework
{
	/**
	 * Receives the number confirmed in CreateNumberEntryDialog.
	 */
	public static interface FloatCallback
	{
		public void Return(float Value);
	}

	/**
	 * Receives the text confirmed in CreateTextEntryDialog.
	 */
	public static interface StringCallback
	{
		public void Return(String Value);
	}

	public static interface MenuCallback
	{
		public void Click(int ButtonID);
	}

	/**
	 * Store identifiers compared with StoreID in GetAppLink, OpenAppPage and MessageBoxRate; any
	 * value other than GOOGLE or SAMSUNG, OUYA included, takes the last branch of GetAppLink.
	 */
	public static int AMAZON	= 2;
	public static int OUYA		= 3;
	public static int SAMSUNG	= 1;
	public static int GOOGLE	= 0;
	/**
	 * Public and static, so the app can switch stores at startup before any link is built.
	 */
	public static int StoreID	= GOOGLE; // Default to Google Play Store

	public static String GLExtensions;

	/**
	 * Frame count and time of the last log line for ComputeFPS; LastTime starts at 0.
	 */
	static int Frames;
	static long LastTime;
	static BitmapFactory.Options options;
	/**
	 * Context for dialogs, preferences, intents and system services; nearly every method
	 * dereferences it, so it must be assigned before they are called.
	 */
	public static Activity MainActivity;
	/**
	 * Root layout searched by tag for widgets; CreateTextView casts it to RelativeLayout.
	 */
	public static View ViewRoot;
	/**
	 * Fallback context used only by GetFilePath when MainActivity is null.
	 */
	public static Context AuxContext;
	/**
	 * Cached by GetResolution on its first call.
	 */
	public static Vector2 Resolution;
	/**
	 * String resource read by GetAppName, whose result many methods use as a log tag.
	 */
	public static int AppNameResID;
	/**
	 * Dismissed and cleared in onDestroy.
	 */
	public static AlertDialog CurrentDialog = null;
	/**
	 * Every Notification call posts under this ID, so while it stays unchanged each new
	 * notification replaces the last one.
	 */
	public static int NotificationID = 1;
	/**
	 * Receiver for user actions; most dialog and widget listeners call it without a null check, so
	 * it must be set before those dialogs or widgets are used.
	 */
	public static NativeLibInterface NativeLibCallbacks;
	/**
	 * Handed to DownloadManager.Callback by Download just before each download starts.
	 */
	public static DownloadManager.DownloadCallback NativeDownloadCallback;

	/**
	 * Wall-clock milliseconds since the epoch, widened to double.
	 */
	public static double GetCurrentTime()
	{
		return System.currentTimeMillis();
	}

    /**
     * Call once per frame: it counts calls, and once more than 1000 ms have passed since the last
     * log it logs TAG followed by the count and resets to 0. With 60 calls over 1001 ms it logs
     * TAG + "60"; because LastTime starts at 0, the very first call logs a count of 1.
     */
    public static void ComputeFPS(String TAG)
    {
        Frames = Frames + 1;
        long now = System.currentTimeMillis();
        if (now - LastTime > 1000) {
            LastTime = now;
            Log.i(REFramework.GetAppName(), TAG + Frames);
            Frames = 0;
        }
    }

	/**
	 * Reads the default display's pixel size from MainActivity on the first call only; later calls
	 * return the cached Vector2 without reading the display again.
	 */
	public static Vector2 GetResolution()
	{
		if(Resolution == null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			MainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Resolution = new Vector2(metrics.widthPixels, metrics.heightPixels);
		}
		return Resolution;
	}

	/**
	 * Builds "/data/data/<package>/" + Path, taking the package from MainActivity or else
	 * AuxContext; with neither set it returns an error message string rather than null, so callers
	 * still receive a String.
	 */
	public static String GetFilePath(String Path)
	{
		if(MainActivity != null)
			return "/data/data/" + MainActivity.getPackageName()+"/"+Path;
		else if(AuxContext != null)
			return "/data/data/" + AuxContext.getPackageName()+"/"+Path;
		return "ERROR!!! GetFilePath failed!";
	}

	/**
	 * True only when the file opens and its channel reports a size above 0, so an empty file
	 * counts as missing; on any exception Size stays 0 and the result is false.
	 */
	public static boolean FileExists(String Path)
	{
		FileInputStream is	= null;
		long Size = 0;
		try
		{
		    is = new FileInputStream(Path);
			FileChannel fc = is.getChannel();
			Size = fc.size();
			is.close();
		}catch(Exception e){ Log.e("FileExists", "( "+Path+" )Exception->false");}

		return is != null && Size > 0;
	}

    /**
     * Falls back to a placeholder text when MainActivity is unset, which keeps it usable as a log
     * tag at any time.
     */
    public static String GetAppName()
    {
		if(MainActivity != null)
			return MainActivity.getResources().getString(AppNameResID);
		else
			return "(MainActivity = null)";
    }

	/**
	 * Launches Target with CATEGORY_DEFAULT from Current; a null Current only logs.
	 */
	public static void StartActivity(Activity Current, Class<?> Target)
	{
		if(Current != null)
		{
			Intent intent = new Intent(Current, Target);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Current.startActivity(intent);
		}else
			Log.e("REFramework.StartActivity","StartActivity -> Current == null");
	}

	/**
	 * Overload for any thread: it posts to the UI thread and shows the dialog on MainActivity.
	 */
	public static void MessageBox(final String Title, final String Message)
	{
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
				REFramework.MessageBox(MainActivity, Title, Message);
			}
		});
	}

	/**
	 * Must run on the UI thread; the OK button only closes the dialog.
	 */
	public static void MessageBox(final Context Context, CharSequence Title, CharSequence Text)
	{
		new AlertDialog.Builder(Context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(Title)
				.setMessage(Text)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}
				)
				.create()
				.show();
	}

	/**
	 * Path is relative to the app data directory through GetFilePath; returns null when the file
	 * cannot be opened or decoding fails, and the stream is closed after decoding.
	 */
	public static Bitmap LoadBitmap(String Path)
	{
		Bitmap BMP = null;
			String FilePath = GetFilePath(Path);
			FileInputStream is = null;
			try {
				is = new FileInputStream(FilePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (is != null) {
				BMP = BitmapFactory.decodeStream(is);
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		return BMP;
	}

	/**
	 * Decodes the image on the calling thread, then shows the promotion dialog on the UI thread
	 * using the layout and view IDs held in Promo.
	 */
	public static void MessageBoxPromote(final String Title, final String Description, final String Link, final String PackageID,
										 String BMPPath, final String PromoName)
	{
		final Bitmap BMP = LoadBitmap(BMPPath);
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
				REFramework.MessageBoxPromote(MainActivity, Title, Description, Link, PackageID,
						Promo.R_layout_promote, Promo.R_id_Promote_Text, Promo.R_id_Promote_AppName, Promo.R_id_Promote_Image,
						BMP, PromoName);
			}
		});
	}

	/**
	 * When a callback is set it reports "PromoClick" with Link, then opens the store page of
	 * PackageID if that is non-empty, or else opens Link as a URL.
	 */
	public static void PromoClick(String PromoName, String Link, String PackageID)
	{
			if (REFramework.NativeLibCallbacks != null
					)
				REFramework.NativeLibCallbacks.NativeCommand("PromoClick", Link);
					if (PackageID != null && PackageID.length() > 0)
						REFramework.OpenAppPage(PackageID);
					else
						REFramework.OpenURL(Link);
	}

	/**
	 * Inflates the promotion layout and gives the description, title and image views the same
	 * click action; any of those views missing from the layout is skipped. Must run on the UI
	 * thread.
	 */
	public static void MessageBoxPromote(final Context Context, String Title, String Description, final String Link, final String PackageID,
										 int R_layout_promote, int R_id_Promote_Text, int R_id_Promote_AppName, int R_id_Promote_Image,
										 Bitmap Image, String PromoName)
	{
		//inflate the dialog layout
		View promptView = LayoutInflater.from(Context).inflate(R_layout_promote, null);

		// Passed as PromoClick's first argument from every click handler below.
		final String FlurryClickEventName = "Promotion click for ( " + PromoName + " )";

		TextView TxtDesc = promptView.findViewById(R_id_Promote_Text);
		if(TxtDesc != null)
		{
			TxtDesc.setText(Description);
			TxtDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					PromoClick(FlurryClickEventName, Link, PackageID);
				}
			});
		}
		TextView TxtPromoTitle = promptView.findViewById(R_id_Promote_AppName);
		if(TxtPromoTitle != null)
		{
			TxtPromoTitle.setText(Title);
			TxtPromoTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					PromoClick(FlurryClickEventName, Link, PackageID);
				}
			});
		}

		ImageView IV = promptView.findViewById(R_id_Promote_Image);
		if(IV != null)
		{
			// Image is whatever LoadBitmap returned in the posting overload.
			IV.setBackgroundDrawable(new BitmapDrawable(Image));
			IV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					PromoClick(FlurryClickEventName, Link, PackageID);
				}
			});
		}

		//Create alert builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Context);


		alertDialogBuilder.setTitle(Title);
		alertDialogBuilder.setView(promptView);

		// setCancelable(false) means back or an outside tap cannot close it; "No thanks" sits on
		// the positive slot and only closes, while "OK" on the negative slot runs PromoClick.
		alertDialogBuilder.setCancelable(false).setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{}
		}).setNegativeButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				PromoClick(FlurryClickEventName, Link, PackageID);
			}
		});


		AlertDialog alert = alertDialogBuilder.create();

		//Show it
		alert.show();

	}

	/**
	 * Custom-layout version of the three-button box: the message view gets LinkMovementMethod so
	 * links in the text can be tapped. Option0 is added as the negative button in every case,
	 * Option1 (neutral) and Option2 (positive) only when non-empty, and each reports its ButtonID
	 * through MessageBoxResultCallback. Must run on the UI thread.
	 */
	public static void MessageBox3Custom(final Context Context, String Title, String Message,
										 String Option0, final int ButtonID0,
										 String Option1, final int ButtonID1,
										 String Option2, final int ButtonID2,
										 int R_layout_message, int R_id_message
	) {
		//inflate the dialog layout
		View promptView = LayoutInflater.from(Context).inflate(R_layout_message, null);

		TextView TxtView = promptView.findViewById(R_id_message);
		if(TxtView != null)
		{
			TxtView.setMovementMethod(LinkMovementMethod.getInstance());
			TxtView.setText(Message);
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Context)
				.setTitle(Title)
				.setView(promptView)
		.setNegativeButton(Option0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				REFramework.NativeLibCallbacks.MessageBoxResultCallback(ButtonID0);
			}
		});

		if(Option1 != null && Option1.length()>0)
		{
			alertDialogBuilder.setNeutralButton(Option1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					REFramework.NativeLibCallbacks.MessageBoxResultCallback(ButtonID1);
				}
			});
		}
		if(Option2 != null && Option2.length()>0)
		{
			alertDialogBuilder.setPositiveButton(Option2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					REFramework.NativeLibCallbacks.MessageBoxResultCallback(ButtonID2);
				}
			});
		}
		// Builder.show() builds and shows a dialog of its own, so the dialog returned by this
		// create() call is not the one on screen.
		alertDialogBuilder.create();


		//Show it
		alertDialogBuilder.show();
	}

	/**
	 * Link to this app's own page in the store selected by StoreID.
	 */
	public static String GetAppLink(int StoreID)
	{
		return GetAppLink(StoreID, MainActivity.getPackageName());
	}

	/**
	 * Picks the link format by store ID: a web store page for GOOGLE, a custom-scheme URI for
	 * SAMSUNG, and a third web format for every other value. With StoreID 3 and package "a.b" the
	 * last branch yields its link ending in "a.b".
	 */
	public static String GetAppLink(int StoreID, String PACKAGE_ID)
	{
		String link   = null;
		if(StoreID == GOOGLE)
		{
			Log.i("","StoreID = GOOGLE");
			link = "http://play.google.com/store/apps/details?id="+PACKAGE_ID;
		}else if(StoreID == SAMSUNG)
		{
			Log.i("","StoreID = SAMSUNG");
			link = "samsungapps://ProductDetail/"+PACKAGE_ID;
		}else
		{
			Log.i("","StoreID = Amazon");
			link = "http://www.amazon.com/gp/mas/dl/android?p="+PACKAGE_ID;
		}
		return link;
	}

	/**
	 * Rating dialog: the neutral button opens this app's store page, ignoring any failure to start
	 * it; the negative button opens a fixed web page; the positive button only closes. Must run on
	 * the UI thread.
	 */
	public static void MessageBoxRate(final Context Context, CharSequence Title, CharSequence Text)
	{
		new AlertDialog.Builder(Context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(Title)
						.setMessage(Text)
						.setNeutralButton("Rate app",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(GetAppLink(StoreID)));
										// Same flags that OpenAppPage adds for this store's URI
										// scheme.
										if(StoreID == SAMSUNG)
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
										try
										{
											MainActivity.startActivity(intent);
										}catch(Exception e){}
									}
								}
						)
						.setNegativeButton("LIKE on Facebook",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("http://www.facebook.com/samplegames"));
										MainActivity.startActivity(intent);
									}
								}
						)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {}
								}
						)
						.create()
						.show();
	}

	/**
	 * Listener version that returns the shown dialog so the caller can dismiss it later. Its
	 * button order differs from the ID version: Option0 is positive, Option1 neutral and Option2
	 * negative.
	 */
	public static AlertDialog MessageBox3(final Context Context, String Title, String Message,
									 String Option0, DialogInterface.OnClickListener Listener0,
									 String Option1, DialogInterface.OnClickListener Listener1,
									 String Option2, DialogInterface.OnClickListener Listener2)
	{
		AlertDialog Dialog = new AlertDialog.Builder(Context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(Title)
				.setMessage(Message)
				.setPositiveButton(Option0, Listener0)
				.setNeutralButton(Option1, Listener1)
				.setNegativeButton(Option2, Listener2)
				.create();

		Dialog.show();
		return Dialog;
	}

	/**
	 * ID version, callable from any thread: it builds a non-cancelable dialog on the UI thread
	 * with Option0 as negative, Option1 as neutral and Option2 as positive, leaving out empty or
	 * null options. For ("Quit?", "", "No", 0, "", 1, "Yes", 2) only No and Yes appear, and
	 * tapping Yes sends 2 to MessageBoxResultCallback.
	 */
	public static void MessageBox3(final String Title, final String Message,
			final String Option0, final int ButtonID0,
			final String Option1, final int ButtonID1,
			final String Option2, final int ButtonID2)
	{
		Log.i("", "Java->MessageBox3: "+Option0+" "+ButtonID0+
												" "+Option1+" "+ButtonID1+
												" "+Option2+" "+ButtonID2);
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(MainActivity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(Title)
				.setCancelable(false)
				.setMessage(Message)
				.setNegativeButton(Option0, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								REFramework.NativeLibCallbacks.MessageBoxResultCallback(ButtonID0);
							}
				});
				if (Option1 != null && Option1.length() > 0) {
					alertDialogBuilder
						.setNeutralButton(Option1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									REFramework.NativeLibCallbacks
										.MessageBoxResultCallback(ButtonID1);
								}
						});
				}

				if (Option2 != null && Option2.length() > 0) {
					alertDialogBuilder
						.setPositiveButton(Option2, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									REFramework.NativeLibCallbacks
										.MessageBoxResultCallback(ButtonID2);
								}
						});
				}
				alertDialogBuilder.create();
				// As in MessageBox3Custom, show() builds a second dialog; only this one is
				// displayed.
				alertDialogBuilder.show();
			}
		});
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	public static void OpenURL(String URL)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(URL));
		MainActivity.startActivity(i);
	}

	/**
	 * Opens the page of PackageID in the store selected by StoreID; SAMSUNG links also get
	 * CLEAR_TOP and NEW_TASK.
	 */
	public static void OpenAppPage(String PackageID)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(GetAppLink(StoreID, PackageID)));
		if(StoreID == SAMSUNG)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.startActivity(intent);
	}

	public static void OpenThisAppPage()
	{
		OpenAppPage(GetPackageName());
	}


	/**
	 * Forwards to the listener MessageBox3 with no third option, so Option0 becomes the positive
	 * button and Option1 the neutral one.
	 */
	public static void MessageBox2(Context Context, String Title, String Message,
			String Option0, final DialogInterface.OnClickListener Listener0,
			String Option1, final DialogInterface.OnClickListener Listener1)
	{
		MessageBox3(Context, Title, Message, Option0, Listener0, Option1, Listener1, null, null);
	}

	/**
	 * Tries the file at Path first and, only if it cannot be opened and ResourceID is non-zero,
	 * falls back to that raw resource. Returns null when neither opens or when the file opened but
	 * is empty; a resource stream is not size-checked. Callers close the result with CloseFile.
	 */
	public static DataInputStream ReadFileOrResource(String Path, int ResourceID)
	{	
		FileInputStream is	= null;
		long Size = 0;

		try
		{
		    is = new FileInputStream(Path);
			FileChannel fc = is.getChannel();
			Size = fc.size();
		}catch(Exception e)
		{
			Log.e(GetAppName(), e.getMessage());
		}

		InputStream source = is;
		if(is == null && ResourceID != 0)
		{
			try
			{
				source = MainActivity.getResources().openRawResource(ResourceID);
			}catch(Exception e)
			{
				Log.e(GetAppName(), e.getMessage());
			}
		}
		
		DataInputStream reader = null;
		
		if (source != null)
		{
			reader = new DataInputStream(source);
			// source equals is only when the file branch succeeded, so the empty-file check never
			// applies to a resource stream.
			if(source == is && Size == 0)	// if it's from a file and it's empty, return null
			{	CloseFile(reader); return null;	}
		}
		return reader;
	}

	/**
	 * File-only version of ReadFileOrResource: null when the file is missing or empty.
	 */
	public static DataInputStream ReadFile(String Path)
	{	
		FileInputStream is	= null;
		long Size = 0;

		try
		{
		    is = new FileInputStream(Path);
			FileChannel fc = is.getChannel();
			Size = fc.size();
		}catch(Exception e)
		{
			Log.e(GetAppName(), e.getMessage());
		}
		
		DataInputStream reader = null;
		
		if (is != null)
		{
			reader = new DataInputStream(is);
			if(Size == 0)	// if the file is empty, return null
			{	CloseFile(reader); return null;	}
		}
		return reader;
	}
	
	/**
	 * FileOutputStream creates the file or truncates an existing one; returns null if it cannot be
	 * opened. Close the writer with CloseFile so buffered data is flushed.
	 */
	public static DataOutputStream WriteFile(String Path)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(Path);
			DataOutputStream  writer = new DataOutputStream (fos);
			return writer;
		} catch (Exception e)
		{
			Log.e(GetAppName(),"Error:  "+e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Reader must be non-null; an IOException from close is only printed.
	 */
	public static void CloseFile(DataInputStream Reader)
	{
		try {
			Reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void CloseFile(DataOutputStream Writer)
	{
		try {
			Writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a 4-byte big-endian int; a failure such as end of file also returns 0, so a stored 0
	 * and a failed read look the same.
	 */
	public static int readInt(DataInputStream Reader)
	{
		int read = 0;
		try
		{
			read = Reader.readInt();
		} catch (Exception e)
		{
			if(e.getMessage() != null)
				Log.e(GetAppName(),e.getMessage());
		}
		return read;
	}
	
	/**
	 * Reads an 8-byte double, returning 0 on failure just as readInt does.
	 */
	public static double readDouble(DataInputStream Reader)
	{
		double read = 0;
		try
		{
			read = Reader.readDouble();
		} catch (Exception e)
		{
			if(e.getMessage() != null)
				Log.e(GetAppName(),e.getMessage());
		}
		return read;
	}
	
	/**
	 * Write failures here and in the writers below are logged and then ignored.
	 */
	public static void writeInt(DataOutputStream Writer, int value)
	{
		try
		{
			Writer.writeInt(value);
		} catch (Exception e)
		{
			Log.e(GetAppName(),e.getMessage());
		}	
	}
	
	public static void writeDouble(DataOutputStream Writer, double value)
	{
		try
		{
			Writer.writeDouble(value);
		} catch (Exception e)
		{
			Log.e(GetAppName(),e.getMessage());
		}	
	}
	
	/**
	 * writeChars stores two bytes per char with no length prefix, so the reader must know the
	 * length: "abc" writes 6 bytes and is read back with readString(reader, 3).
	 */
	public static void writeString(DataOutputStream Writer, String value)
	{
		try
		{
			Writer.writeChars(value);
		} catch (Exception e)
		{
			Log.e(GetAppName(),e.getMessage());
		}	
	}
	
	/**
	 * Reads exactly length two-byte chars; any failure, including end of file partway through,
	 * returns "" rather than a partial string. A length of 0 gives "".
	 */
	public static String readString(DataInputStream Reader, int length)
	{
		String ret = "";
		try
		{
			char data[] = new char[length];
			
			for(int i = 0; i< length; i++)
			{				
				data[i] = Reader.readChar();
			}
			
			ret = new String(data);
		} catch (Exception e)
		{
			if(e.getMessage() != null)
				Log.e(GetAppName(),e.getMessage());
		}
		return ret;
	}

	 /**
	  * Copies the slider's progress into the text field when a touch starts, on every change, and
	  * when a touch stops; it is one-way, so typing in the field does not move the slider. A null
	  * slider gets no listener.
	  */
	 public static void ConnectSeekBarToEdit(SeekBar slider,
				final EditText Edit)
		{
			if(slider != null){
			slider
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
						{

							int value = seekBar.getProgress();

							Edit.setText(Integer.toString(value));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
						{

							int value = seekBar.getProgress();

							Edit.setText(Integer.toString(value));
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser)
						{

							int value = seekBar.getProgress();

							Edit.setText(Integer.toString(value));
						}
					});
			}
		}
	 
	 /**
	  * Callable from any thread; picking an item sends "OnListSelection" with "index item", so
	  * choosing the second of {"Easy", "Hard"} sends "1 Hard".
	  */
	 public static void CallList(final String Title, final String[] Items)
	 {			
		 MainActivity.runOnUiThread(new Runnable() {
			 public void run() {
		
				new AlertDialog.Builder(MainActivity)				
			       .setTitle(Title)
			       .setItems(Items, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			              String Item = Items[which];
			    		  REFramework.NativeLibCallbacks.NativeCommand("OnListSelection", which + " " + Item);
			           }
			       })
			       .create()
			       .show();
			 }
		});
    }
	
	/**
	 * Must run on the UI thread; the field is prefilled with Text, and only the OK button calls
	 * Callback, with the field's current text.
	 */
	public static void CreateTextEntryDialog(
			Activity Context, //Context
			String Title, String Text,
				final int R_layout_prompt,
				final int R_id_prompts_EditText,
				
				final StringCallback Callback
		)
	{
		//inflate the dialog layout
		View promptView = LayoutInflater.from(Context).inflate(R_layout_prompt, null);

		final EditText Edit = promptView.findViewById(R_id_prompts_EditText);
		if(Edit != null)
		{
			Edit.setText(Text);
		}
		
		//Create alert builder
		AlertDialog.Builder alertDialogBuilder =
		new AlertDialog.Builder(Context)
		.setTitle(Title)
		.setView(promptView)
		.setPositiveButton("OK",
		   new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog,int id) {
		    	   String result = Edit.getText().toString();
		    	   Callback.Return(result);
		       }
		   }
		);
		
		//Show it
		alertDialogBuilder.create().show();
	}

    /**
     * Must run on the UI thread; the field starts at Value and follows the slider through
     * ConnectSeekBarToEdit, though the slider itself is not moved to Value. On OK the text is
     * parsed as a float and passed on, and an empty field skips the callback.
     */
    public static void CreateNumberEntryDialog(
    		Activity Context,
    		String Title, int Value,
    			final int R_layout_slider_prompt,
    			final int R_id_slider_prompt_SeekBar,
    			final int R_id_slider_prompt_EditText,
    			
        		final FloatCallback Callback
    		)
    {
		//inflate the dialog layout
		View promptView = LayoutInflater.from(Context).inflate(R_layout_slider_prompt, null);

    	SeekBar slider	= promptView.findViewById(R_id_slider_prompt_SeekBar);
    	final EditText Edit 	= promptView.findViewById(R_id_slider_prompt_EditText);

    	ConnectSeekBarToEdit(slider, Edit);
    	Edit.setText(""+Value);
    	
		//Create alert builder
		AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(Context)
					.setTitle(Title)
					.setView(promptView)
					.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
								
									String result = Edit.getText().toString();
									
									if(result.length() > 0)
									{
										float NumberValue = Float.parseFloat(result);
										Callback.Return(NumberValue);
									}
								}
						}
						);
		
		//Show it
		alertDialogBuilder.create().show();
    }

	public static void SetAppNameAndVersionInTitle()
	{
		SetAppNameAndVersionInTitle(MainActivity);
	}


	/**
	 * versionName of this package, or "Unknown" when MainActivity is unset or the lookup throws.
	 */
	public static String GetAppVersion()
	{
		String AppVersion = "Unknown";
		try {
			if (REFramework.MainActivity != null)
				AppVersion = REFramework.MainActivity.getPackageManager()
						.getPackageInfo(
								REFramework.MainActivity.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			Log.e(REFramework.GetAppName(), ex.getMessage());
		}
		return AppVersion;
	}

	/**
	 * Sets the title to "<app name> <version>" and logs the version, manufacturer, model and both
	 * ABI strings.
	 */
	public static void SetAppNameAndVersionInTitle(Activity Current)
	{
		String AppVersion = GetAppVersion();
		Current.setTitle(GetAppName() + " " + AppVersion);
		Log.i("REFramework", "App Version " + AppVersion);
		
		final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;

		Log.i("REFramework", "DeviceName "+ manufacturer + " " + model
				+ " ABI = " + Build.CPU_ABI
				+ " ABI2 = " + Build.CPU_ABI2);

	}

	public static String GetPackageName()
	{
		return MainActivity.getPackageName();
	}
	
	/**
	 * One step of an exponential approach: it moves the fraction a of the remaining gap and snaps
	 * to Goal once the gap is below epsilon. From 0 toward 10 with a = 0.5 and epsilon = 0.1,
	 * successive calls give 5, 7.5, 8.75, 9.375, 9.6875, 9.84375, 9.921875 and then exactly 10.
	 */
	public static float AnimateTo(float Current, float Goal, float a, float epsilon)
	{
		float delta = Goal - Current;
		if (Math.abs(delta) < epsilon)
		{
			return Goal;
		}
		return Current + (delta * a);
	}

	/**
	 * Settings live in MainActivity's private per-activity preferences; commit() writes
	 * synchronously before returning.
	 */
	public static void SaveBooleanSetting(String Name, boolean Val)
	{
		SharedPreferences settings	= MainActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= settings.edit();
		editor.putBoolean(Name, Val);
		editor.commit();
	}

	/**
	 * A key that was never saved reads as false.
	 */
	public static boolean LoadBooleanSetting(String Name)
	{
		SharedPreferences settings = MainActivity.getPreferences(Context.MODE_PRIVATE);	
		return settings.getBoolean(Name, false);
	}

	public static void SaveIntSetting(String Name, int Val)
	{
		SharedPreferences settings	= MainActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= settings.edit();
		editor.putInt(Name, Val);
		editor.commit();
	}

	public static int LoadIntSetting(String Name, int DefaultVal)
	{
		SharedPreferences settings = MainActivity.getPreferences(Context.MODE_PRIVATE);
		return settings.getInt(Name, DefaultVal);
	}

	public static void SaveLongSetting(String Name, long Val)
	{
		SharedPreferences settings	= MainActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= settings.edit();
		editor.putLong(Name, Val);
		editor.commit();
	}

	/**
	 * A key that was never saved reads as -1.
	 */
	public static long LoadLongSetting(String Name)
	{
		SharedPreferences settings = MainActivity.getPreferences(Context.MODE_PRIVATE);
		return settings.getLong(Name, -1);
	}

	/**
	 * Posts an auto-cancelling notification under NotificationID. When StartActivity is true,
	 * tapping it opens ClassToStart; otherwise the intent carries a fixed action string instead of
	 * a class.
	 */
	public static void Notification(String Title, String Text, boolean StartActivity, int ResourceIcon,
							 Class<?> ClassToStart)
	{

		NotificationManager mNotificationManager = (NotificationManager) MainActivity.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = null;
		if(StartActivity)
			notificationIntent = new Intent(MainActivity, ClassToStart);
		else
			notificationIntent = new Intent("com.test.Main");

		PendingIntent contentIntent = PendingIntent.getActivity(MainActivity, 0, notificationIntent, 0);

		Notification.Builder mBuilder = new Notification.Builder(MainActivity);
		// Sets the fact that the notification is automatically cancelled when
		// it
		// is clicked.
		mBuilder.setAutoCancel(true);
		// Sets the ticker text shown on the status bar and the notification
		// title and text.
		mBuilder.setTicker(Title);
		mBuilder.setContentTitle(Title);
		mBuilder.setContentText(Text);
		// Sets the small icon for the status bar and the left-hand side icon.
		mBuilder.setSmallIcon(ResourceIcon);
		// Starts an activity.
		mBuilder.setContentIntent(contentIntent);
		// Vibrate right away for 300 ms.
		long[] vibrate = {0,300};
		mBuilder.setVibrate(vibrate);

		mBuilder.setOngoing(false);
		Notification mNotification = mBuilder.build();
		
		mNotificationManager.notify(NotificationID, mNotification);
		
	}
	
	/**
	 * Looks up a View constant by name through reflection and applies it as the system UI
	 * visibility; if the field is absent, field stays -1 and nothing changes.
	 */
	public static void LightsOutMode(View Root)
	{
		if(Root == null)
			return;
		
		final String name = "STATUS_BAR_HIDDEN";
		int field = -1;
		try {
		    field = View.class.getDeclaredField(name).getInt(Root);
		} catch (Exception e) {}
		if(field != -1)
			Root.setSystemUiVisibility (field);
	}

	public static int Random(int Max)
	{
		// Returns 0 to Max-1, for example 0 to 5 for Max = 6. Max = 0 always gives 0.
		return (int) (Math.random() *  Max);
	}

	/**
	 * Sets a checkbox found by tag to Value, where "true" in any case checks it and anything else
	 * unchecks it; a missing view or one that is not a CheckBox is ignored. A real change fires
	 * the listener from SetNativeCallback, which reports the new state back to the native side.
	 */
	public static void UpdateNativeUIState(final String Tag, String Value)
	{
		Button Btn		= null;
		CheckBox Box	= null;

		try{
			Btn = (Button) ViewRoot.findViewWithTag(Tag);
			Box = (CheckBox) Btn;
		}catch(Exception e){}

		if(Box != null)
			Box.setChecked(Boolean.parseBoolean(Value));
	}

	/**
	 * Checkboxes report "OnCheckboxStateChanged" with "tag true" or "tag false", and other buttons
	 * report "OnClick" with the tag. A Button that is not a CheckBox fails only the second cast,
	 * leaving Btn set and Box null, so it gets the click listener; a view that is not a Button
	 * gets nothing.
	 */
	public static void SetNativeCallback(final String Tag)
	{
		Button Btn		= null;
		CheckBox Box	= null;

		try{
			Btn = (Button) ViewRoot.findViewWithTag(Tag);
			Box = (CheckBox) Btn;
		}catch(Exception e)
		{ Log.i("REFramework","SetNativeCallback Tag:"+Tag+" not found !!!"); }

		if(Box != null)
		{
			Log.d("", "setOnCheckedChangeListener "+Tag);
			Box.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						// Re-entry guard: if the native handler changes this same box while it
						// runs, the nested state change is not reported again.
						boolean IsInside = false;

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(IsInside)
								return;
							IsInside = true;

							REFramework.NativeLibCallbacks.NativeCommand("OnCheckboxStateChanged", Tag + " "+isChecked);

							IsInside = false;
						}
					}
			);
		}else if(Btn != null)
		{
			Log.d("", "setOnClickListener "+Tag);
			Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					REFramework.NativeLibCallbacks.NativeCommand("OnClick", Tag);
				}
			});
		}

	}

	/**
	 * Every tag registered through SetUINativeCallback, kept so SetAllWidgetCallbacks can reattach
	 * listeners to the views now under ViewRoot; registering a tag twice stores it twice.
	 */
	static ArrayList<String> WidgetCallbackList = new ArrayList<String>();
	public static void SetAllWidgetCallbacks()
	{
		for(int i =0; i< WidgetCallbackList.size(); i++)
			SetNativeCallback(WidgetCallbackList.get(i));
	}
	/**
	 * Runs on the UI thread: it records the tag, then attaches the listener.
	 */
	public static void SetUINativeCallback(final String Tag, final int Callback)
	{
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {	
									
				WidgetCallbackList.add(Tag);
				SetNativeCallback(Tag);
				
			}
		});
	}

	/**
	 * Hidden == 1 gives INVISIBLE, which keeps the view's layout space; any other value gives
	 * VISIBLE. A missing tag is only logged.
	 */
	public static void View_SetHidden(final String Tag, final int Hidden)
	{		
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
												
				View view = ViewRoot.findViewWithTag(Tag);
				if(view != null)
				{
					if(Hidden == 1)
						view.setVisibility(View.INVISIBLE);
					else
						view.setVisibility(View.VISIBLE);

					view.requestLayout();
				}else
					Log.e("View_SetHidden", "Widget "+Tag+" was not found !");
			}
		});
	}
	
	public interface IAP_CALLBACK
	{
		public void ShowBuyScreen();
		public void UnlockFullVersion();
	}

	/**
	 * Button extends TextView, so a button found by this tag is updated through the TextView
	 * branch.
	 */
	public static void View_SetText(final String Tag, final String Text)
	{
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
								
				TextView TV = null;
				try
				{
					TV = (TextView)ViewRoot.findViewWithTag(Tag);
				}catch(Exception e){}

				Button Btn	= null;
				try
				{
					Btn = (Button)ViewRoot.findViewWithTag(Tag);
				}catch(Exception e){}

				if(TV != null)
					TV.setText(Text);
				else if(Btn != null)
					Btn.setText(Text);
			}
		});
	}
	
	/**
	 * Adds a white, centred, initially invisible TextView to ViewRoot, which must be a
	 * RelativeLayout, at pixel margins PositionX and PositionY with size SizeX by SizeY. A
	 * duplicate tag is logged but the view is still added; View_SetHidden(tag, 0) shows it.
	 */
	public static void CreateTextView(final String pStr, final String pTag, final int PositionX, final int PositionY,
			final int SizeX, final int SizeY)
	{
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {	
					
				TextView newText = new TextView(MainActivity);
				newText.setText(pStr);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(SizeX, SizeY);
				param.leftMargin = PositionX;
				param.topMargin	= PositionY;
				newText.setLayoutParams(param);
						
				if(ViewRoot.findViewWithTag(pTag) != null)
					Log.e("", "ERROR!! CreateTextView : Tag"+pTag+" already exists !");

				newText.setTag(pTag);
				
				RelativeLayout layout = (RelativeLayout) ViewRoot;
				if(layout != null)
					layout.addView(newText);
						
				// attach some features
				newText.setTextColor(Color.WHITE);
				newText.setGravity(Gravity.CENTER);
				newText.bringToFront();
				newText.setVisibility(View.INVISIBLE);
			}}
		);	
	}

	/**
	 * Sends the analytics event from the UI thread.
	 */
	public static void FlurryEvent(final String Event)
	{
		MainActivity.runOnUiThread(new Runnable() {
		public void run() {
			FlurryAgent.logEvent(Event);
		}
	});
	}

	//////////////////////////////////////////////////////////////////////////

	public static ArrayList<MediaPlayer> SoundArray = new ArrayList<MediaPlayer>();

	/**
	 * Creates a new MediaPlayer for each call and returns quietly if the resource cannot be
	 * loaded. After starting it, the loop releases and removes every listed player that is not
	 * playing, which clears out finished one-shot sounds and also any players paused by
	 * PauseSounds.
	 */
	public static void PlaySound(final int ResourceID, final boolean Looping)
	{
		Log.d("PlaySound", "PlaySound ID: "+ResourceID);

		MainActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		MediaPlayer mediaPlayer = null;
		try
		{
			mediaPlayer = MediaPlayer.create(MainActivity, ResourceID);
		}catch(Exception e){return;}
		// create() returns null when the sound can't be loaded
		if(mediaPlayer == null)
			return;
		Log.d("PlaySound", "MediaPlayer audio session ID: "+mediaPlayer.getAudioSessionId());

		mediaPlayer.setLooping(Looping);
		mediaPlayer.start();
		
		SoundArray.add(mediaPlayer);
		
		//remove the old sounds which arent playing anymore;
		for(int i=0;i<SoundArray.size();++i)
		{
			MediaPlayer old = SoundArray.get(i);
			
			if(!old.isPlaying())
			{
				old.release();
				SoundArray.remove(old);
				// The next element has shifted into index i, so it is stepped back to check that
				// element too.
				i--;
			}
		}
	}

	/**
	 * Pauses the players that are playing while keeping them in the list for ResumeSounds.
	 */
	public static void PauseSounds()
	{		
		int SndArraySize = SoundArray.size();
		for(int i=0; i<SndArraySize; i++)
		{
			MediaPlayer MP = SoundArray.get(i);
			if(MP != null && MP.isPlaying())
				MP.pause();
		}
	}
	
	/**
	 * Restarts every listed player whose position is still before its end.
	 */
	public static void ResumeSounds()
	{
		for(int i=0;i<SoundArray.size();++i)
		{
			MediaPlayer MP = SoundArray.get(i);

			
			if(MP != null)
			{
				if(MP.getCurrentPosition() < MP.getDuration())
					MP.start();
			}
		}
	}
	
	/**
	 * Releases every player and empties the list; none of them can be used afterwards.
	 */
	public static void DestroySounds()
	{
		for(int i=0;i<SoundArray.size();++i)
		{
			MediaPlayer MP = SoundArray.get(i);
			if(MP != null)
				MP.release();
		}
		
		SoundArray.clear();
	}
	
	/**
	 * Plays the system click effect through ViewRoot, if one is set.
	 */
	public static void PlayDefaultButtonSound()
	{
		if(ViewRoot != null)
			ViewRoot.playSoundEffect(SoundEffectConstants.CLICK);
		else
			Log.e("ERROR!!!", "PlayDefaultButtonSound ViewRoot is NULL!!");
	}

	/**
	 * Holds only the most recent spinner; ShowProgressBar overwrites the reference.
	 */
	public static ProgressDialog Progress = null;
	public static String ProgressMessage = "Loading...";

	/**
	 * Shows an indeterminate spinner with ProgressMessage on the UI thread; FLAG_NOT_FOCUSABLE
	 * keeps its window from taking input focus, and errors from show() are printed.
	 */
	public static void ShowProgressBar()
	{
		MainActivity.runOnUiThread(new Runnable() {
		public void run() {
			Progress = new ProgressDialog(MainActivity);
			Progress.setIndeterminate(true);
			Progress.setMessage(ProgressMessage);
			Progress.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			try {
				Progress.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		});
	}

	/**
	 * Does nothing when no spinner is held; otherwise it dismisses the spinner and clears the
	 * reference so another call is harmless.
	 */
	public static void DismissProgressBar()
	{
		try
		{
			if(Progress != null)
			{
				Progress.dismiss();
				Progress = null;
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Immersive sticky mode hides the status and navigation bars, which return only briefly after
	 * an edge swipe; the LAYOUT flags lay content out as though the bars were hidden.
	 */
	public static void SetupFullScreen()
	{
			MainActivity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav
																	// bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status
																// bar
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Forward the activity's lifecycle callbacks to these three methods so sounds follow the
	 * activity.
	 */
	public static void onResume()
	{
		ResumeSounds();
	}

	public static void onPause()
	{
		PauseSounds();
	}

	public static void onDestroy()
	{
		DestroySounds();
		DismissProgressBar();

		if(CurrentDialog != null)
		{
			CurrentDialog.dismiss();
			CurrentDialog = null;
		}
	}
	
	/**
	 * The two channels back to the engine: named commands with a string value, and button IDs from
	 * message boxes.
	 */
	public static interface NativeLibInterface
	{
		public void NativeCommand(String Command, String Value);
		public void MessageBoxResultCallback(int Value);
	}
		
	/**
	 * Only logs the pair.
	 */
	public static void SubmitScore(String Achievement, int Score)
	{
		Log.i("REFramework.SubmitScore", Achievement+" "+Score);	
	}
	
	public static void ShowLeaderboard(String Leaderboard)
	{	
		
    }
	
	public static void SetAchievementProgress(String Achievement, float Progress)
	{
		
    }
	

	/**
	 * Runs on the UI thread; the static DownloadManager.Callback is set before execute so this
	 * download's result reaches NativeDownloadCallback.
	 */
	public static void Download(final String link, final String PathToFile)
	{
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				Log.i("REFramework.Download", link+ " to "+ PathToFile);	
								
				DownloadManager DM = new DownloadManager();
				
				DownloadManager.Callback = NativeDownloadCallback;
				
				DM.execute(link, PathToFile);
			}
		});
	}

	 /**
	  * Request code passed with the share chooser.
	  */
	 public static int SHARE_RESULT = 70;//requestCode
		
    /**
     * Logs an analytics event, then opens a chooser for sending Msg as plain text.
     */
    public static void Share(String Msg)
    {
    	FlurryEvent("Sharing...");

    	Intent share = new Intent(Intent.ACTION_SEND);
    	share.setType("text/plain");
    	share.putExtra(Intent.EXTRA_TEXT, Msg);

    	MainActivity.startActivityForResult(Intent.createChooser(share, "Share..."),SHARE_RESULT);
    }
   
    /**
     * Appends the device name, fixed text and this app's store link directly to Value with no
     * separator, so Value must end with its own space.
     */
    public static void ShareRBScore(String Value)
	{
    	Share(Value + GetDeviceName() + " in Sample Benchmark "+GetAppLink(StoreID));
	}
	
	public static String GetDeviceName()
	{
		final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;
		
		return manufacturer + " " + model;
	}

	/**
	 * Returns DefaultValue for null, empty or unparsable input: "12" gives 12, while "x" or ""
	 * gives DefaultValue.
	 */
	public static int ParseInt(String Value, int DefaultValue)
	{
		int Result = DefaultValue;
		if(Value != null)
		{
			if(Value.length() > 0)
			{
				try
				{
					Result = Integer.parseInt(Value);
				}catch(Exception e)
				{
					Log.i("Integer.parseInt", Value);
				}
			}
		}
		return Result;
	}
	
	/**
	 * Null when MainActivity has not been set.
	 */
	public static Context getApplicationContext()
	{
		if(MainActivity != null)
			return MainActivity.getApplicationContext();
		return null;
	}
	
	// Duration: vibration duration in milliseconds
	public static void Vibrate(int Duration)
	{
		Vibrator Vib = (Vibrator) MainActivity.getSystemService(Context.VIBRATOR_SERVICE);

		if(Vib != null)
			Vib.vibrate(Duration);
		else
			Log.i("REFramework","Vibrator == null");
	}


	/**
	 * The chooser offers only apps that handle message/rfc822, with request code 45; if no app can
	 * handle it, a short toast is shown instead.
	 */
	public static void SendMail(Activity currentActivity, final String subject, String nativeBody, String Email)

	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {Email});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT   , nativeBody);
		try {
			currentActivity.startActivityForResult(Intent.createChooser(i, "Send mail..."), 45);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(currentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, run on
	 * the UI thread.
	 */
	public static void InvokeVirtualKeyboard()
	{
		Log.i("REFramework","InvokeVirtualKeyboard - GLThread");
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("REFramework","InvokeVirtualKeyboard - UIThread");
				InputMethodManager imm = (InputMethodManager) MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
			}
		}
		);
	}
}
