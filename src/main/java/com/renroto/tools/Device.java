/*
 * Static helpers that native code calls for device facts and for one asset-copy task. They read
 * the locale, Build fields and display density, and copy a bundled asset into the app's external
 * files directory. They keep no state but rely on GameApplication.APP_CONTEXT, and for density on
 * MainActivity.ACTIVITY_CONTEXT, being set.
 */
package com.renroto.tools;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroto.greedygrub.GameApplication;
import com.renroto.greedygrub.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Device
{
	public static native void sendAppClassLoaderToC(ClassLoader cl);

	static public String getLanguage()
	{
		Log.e("", "getLanguage");
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Copies asset fileName to getStoragePath()/path/newFileName, overwriting any file already
	 * there. The path subdirectory is not created here, so it must already exist. An IOException
	 * is only logged, and the caller gets no signal.
	 */
	static public void saveFileFromBundleAndRename( final String fileName, final String newFileName, final String path)
	{
		Log.e("", "[JAVA] saveFileFromBundleAndRename");

		AssetManager assetManager = GameApplication.APP_CONTEXT.getAssets();
		
        try
        {
            InputStream in = assetManager.open( fileName );
            File filepath = new File( getStoragePath() + "/" + path + "/" + newFileName );
            Log.e("", "filepath : " + filepath );

            OutputStream out = new FileOutputStream( filepath );

            copyFile( in, out );
            in.close();
            out.flush();
            out.close();
        } catch(IOException e) {
            Log.e("GreedyGrub", "Failed to copy asset file: " + fileName, e);
        }
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are written,
	 * so a short final chunk carries no stale buffer data. The streams are left for the caller to
	 * close.
	 */
	private static void copyFile( InputStream in, OutputStream out ) throws IOException
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    while(( read = in.read( buffer )) != -1)
	      out.write( buffer, 0, read );
	}

	static public String getStoragePath()
    {
        Log.e( "", "getStoragePath" );
    	// Passing "" asks for the app's root external files directory rather than a named
    	// subdirectory.
    	return GameApplication.APP_CONTEXT.getExternalFilesDir("").toString();
    }

	static public String getDeviceModel()
    {
        return Build.MODEL;
    }

    static public String getOperatingSystemVersion()
    {
        // Returns the API level as a decimal string, for example 19 becomes "19".
        return Integer.toString( Build.VERSION.SDK_INT );
    }
	
	static public int getScreenDensity()
    {
        Log.e( "", "getScreenDensity" );
        DisplayMetrics display_metrics = new DisplayMetrics();

        MainActivity.ACTIVITY_CONTEXT.getWindowManager().getDefaultDisplay().getMetrics( display_metrics );

        // densityDpi is the density bucket in dots per inch, for example 320 on an xhdpi screen.
        return display_metrics.densityDpi;
    }
}
