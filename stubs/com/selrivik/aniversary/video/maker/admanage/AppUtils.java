package com.selrivik.aniversary.video.maker.admanage;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad layer: ads are not rebuilt here, so these show nothing and only log. */
public class AppUtils {
    private static final String TAG = "AppUtils";

    public static void viewNowFullScreenAd(Context context) {
        Log.i(TAG, "viewNowFullScreenAd: no ads in this build");
    }

    public static void showFullScreenAd(Context context) {
        Log.i(TAG, "showFullScreenAd: no ads in this build");
    }
}
