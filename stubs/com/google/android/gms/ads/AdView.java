package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView. loadAd posts its result on the main looper, so a
 * listener set after loadAd still gets it: the placeholder box and onAdLoaded, or
 * onAdFailedToLoad when AdRequest.failLoads is set.
 */
public class AdView extends FrameLayout {

    private AdSize adSize = new AdSize(320, 50);
    private AdListener adListener = new AdListener() {};

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRequest.failLoads) {
                adListener.onAdFailedToLoad(3);
            } else {
                removeAllViews();
                addView(AdBox.make(getContext(), adSize.height));
                adListener.onAdLoaded();
            }
        });
    }
}
