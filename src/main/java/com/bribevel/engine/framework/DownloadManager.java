/*
 * Downloads a URL into a file whose path comes from REFramework.GetFilePath, either as an
 * AsyncTask with progress or synchronously through DownloadFromUrl. The task takes the URL and the
 * file name as its two arguments and copies the response to the file in chunks. It reports each
 * chunk to the optional static Progress bar and passes the outcome to the static Callback:
 * DownloadError from the worker thread on failure, then FinishedDownload on the UI thread. Every
 * download shares the same Callback and Progress.
 */
package com.bribevel.engine.framework;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DownloadManager extends AsyncTask<String, Integer, String> {

	/**
	 * An AsyncTask instance can be executed only once, so this shared instance serves a single
	 * execute call.
	 */
	public static DownloadManager THIS = new DownloadManager();
    public static ProgressBar Progress = null;
    
    public static interface DownloadCallback {
    	
    	void FinishedDownload( String file_downloaded );
    	void DownloadError( String file_name, Exception error );
    	
    }
    
    public static DownloadCallback Callback = null;
    
    @Override
    protected String doInBackground(String... Args) {
    	// Args must hold at least two strings: the URL, then the file name used both for the local
    	// path and in the callbacks.
    	String Url = Args[ 0 ];
    	String ResultFileName = Args[ 1 ];
    	
    	Log.d(TAG, "Downloading " + Url + "...");
            
    	try { 
        	String FilePath = REFramework.GetFilePath( ResultFileName );
        	    
        	URL url = new URL( Url );
            File file = new File( FilePath );
            
            URLConnection ucon = url.openConnection();
   
                
                // Any exception from connect is caught here, not just IOException, and the task
                // returns "Error"; DownloadError is reported only when a Callback is set.
                try {
                	ucon.connect();
                }catch( Exception e ) {
                	if ( Callback != null ) {
                		FlurryAgent.logEvent( "DownloadError for " + ResultFileName );
                		Callback.DownloadError( ResultFileName, e );
                	}                	
                	return "Error";
                }
                
            // getContentLength returns -1 when the server sends no length, and that value then
            // becomes the progress bar's maximum.
            int ContentLength = ucon.getContentLength();
            InputStream is = ucon.getInputStream();
            
            BufferedInputStream inStream = new BufferedInputStream(is);
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                // Each read fills at most 16000 bytes. A 40000-byte file read in full chunks
                // publishes 16000, 32000 and 40000 as progress, and a read returning -1 ends the
                // loop.
                byte[] buff = new byte[16000];

                int len = 0;
                int total_downloaded = 0;
                while ( len != -1 ) {
                	len = inStream.read(buff );
                	if ( len != -1 ) {
                		outStream.write(buff, 0, len);
                		total_downloaded += len;
                		publishProgress( total_downloaded, ContentLength );
                	}
                }
            } finally {
                inStream.close();
                outStream.close();
            }
            
            // On success the file name goes to FinishedDownload. On IOException DownloadError is
            // reported and "Error" is delivered, as on a connect failure.
            return ResultFileName;
        } catch( IOException e ) {
            Log.d(TAG, "Downloadmanager Error: " + e);
            if ( Callback != null ) {
            	FlurryAgent.logEvent( "DownloadError for " + ResultFileName );
            	Callback.DownloadError( ResultFileName, e );
            }
        }

        return "Error";
    }

    /**
     * Runs on the UI thread; progress[0] is the byte count so far and progress[1] is the content
     * length.
     */
    protected void onProgressUpdate(Integer... progress) {
    	if ( Progress != null ) {
	    	Progress.setMax( progress[ 1 ] );
	    	Progress.setProgress( progress[ 0 ] );
    	}
    }

    /**
     * Receives the file name on success and "Error" otherwise, so FinishedDownload fires for
     * failures too.
     */
    protected void onPostExecute(String result) {
    	if ( Callback != null ) {
    		Callback.FinishedDownload( result );
    	}
    }
	
    private static final String TAG = "DownloadManager";

    /**
     * Runs on the calling thread with the same copy loop but no progress and no FinishedDownload;
     * only an IOException reaches DownloadError.
     */
    public static void DownloadFromUrl( String ADownloadUrl, String FileName ) {

        try {
        	    String FilePath = REFramework.GetFilePath( FileName );
        	    
        	    URL url = new URL( ADownloadUrl );
                File file = new File( FilePath );
 
                URLConnection ucon = url.openConnection();
                ucon.connect();

 
                // download the file
                InputStream is = ucon.getInputStream();
                
                BufferedInputStream inStream = new BufferedInputStream(is);
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    byte[] buff = new byte[16000];
 
                    //read bytes (and store them) until there is nothing more to read(-1)
                
                    int len = 0;
                    while ( len != -1 ) { 
                    	len = inStream.read(buff );
                    	if ( len != -1 ) {
                    		outStream.write(buff, 0, len);
                    	}
                    }
  
                } finally {
                    //clean up
                    inStream.close();
                    outStream.close();
                }
                
            } catch (IOException e) {
            	if ( Callback != null ) {
            		FlurryAgent.logEvent( "DownloadError for " + FileName );
            		Callback.DownloadError( FileName, e );
            	}            	
                Log.d("DownloadManager", "Error: " + e);
            }
    }
	
}
