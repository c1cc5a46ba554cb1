package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the banner and native load callbacks, each doing
 * nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}
}
