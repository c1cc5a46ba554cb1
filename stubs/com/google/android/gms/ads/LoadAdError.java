package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: the error a failed full-screen ad load reports.
 */
public class LoadAdError extends AdError {
}
