/*
 * Static values set when the class loads: the device API level and paths under the external
 * storage root for the app folder and its hidden caches. The adapter reads currentapiVersion to
 * choose a URI scheme.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class MyConstants {

    public static int currentapiVersion = Build.VERSION.SDK_INT;
    public static String MAIN_DIRECTORY_PATH = Environment.getExternalStorageDirectory() + "/Aniversary Video Maker/";
    public static String CACHE_DIR = Environment.getExternalStorageDirectory() + "/Aniversary Video Maker/.cache/";
    public static String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/Aniversary Video Maker/.images/";
    /**
     * Names the same folder as IMAGE_CACHE_DIR, but as a File and without the trailing slash.
     */
    public static File FILE_IMAGE_CACHE_DIR = new File(Environment.getExternalStorageDirectory() + "/Aniversary Video Maker/.images");
}
