package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: an empty request. There is no ad server here, so
 * every load fills with a placeholder ad unless a test sets failLoads.
 */
public class AdRequest {

    /** Set only by tests: every ad load then fails. */
    public static boolean failLoads = false;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
