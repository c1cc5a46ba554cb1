package util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests of the banner and interstitial ads.
 */
public class AdRequestHelper {

    /** The ads stand-in needs no set-up, so there is nothing to do here. */
    public static void init(Context context) {
    }

    public static AdRequest buildRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
