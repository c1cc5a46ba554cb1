package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Google Mobile Ads stand-in: what the app-open and interstitial stand-ins share.
 * A load posts its result on the main looper; show puts the placeholder box in a full-screen
 * dialog over the activity, reports it shown, then dismisses it on the main looper.
 */
public abstract class FullScreenAd {

    protected static <T> void deliver(T ad, AdLoadCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRequest.failLoads) {
                callback.onAdFailedToLoad(new LoadAdError());
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(AdBox.make(activity, 0));
        dialog.show();
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(() -> {
            dialog.dismiss();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
