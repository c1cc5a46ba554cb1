package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdLoadCallback: the result of a full-screen ad load, each
 * doing nothing unless overridden.
 */
public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
