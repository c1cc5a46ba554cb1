package com.normerio.radios.ireland.fm.activities;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

/**
 * The application: holds the ad flags, the analytics instance and the Volley request queue, and
 * starts the app-open ad manager.
 */
public class MyApplication extends Application {

    public static boolean quickMode = false;
    public static boolean hideBanner = false;
    public static boolean adsDisabled = false;

    private static FirebaseAnalytics analytics;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        analytics = FirebaseAnalytics.getInstance(this);
        requestQueue = Volley.newRequestQueue(this);
        try {
            // Picasso's own start-up provider is not run where the app is hosted without one.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // Already set by an earlier application instance in this process.
        }
        new AppOpenManager(this);
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
