package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdError: an error passed to a full-screen ad's callbacks.
 */
public class AdError {
}
