package com.normerio.radios.ireland.fm.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.normerio.radios.ireland.fm.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Tracks the foreground activity through the activity callbacks, and observes the process
 * lifecycle so that an app-open ad can be offered each time the app returns to the foreground.
 */
public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    public static final String TAG = AppOpenManager.class.getName();

    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public final MyApplication application;
    public Activity currentActivity;

    public long loadTime = 0;



    /**
     * Static, so it is shared by every instance. It becomes true only once the ad is on screen and
     * false again on dismissal.
     */
    public static boolean isShowingAd = false;

    /**
     * Constructor
     *
     * @param application is the main application instance.
     */
    public AppOpenManager(MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Process-level ON_START fires when the app's first activity becomes visible, not on every
        // activity change.
        showAdIfAvailable();
    }

    /**
     * Request an ad.
     */
    public void loadAd() {

        // Do not load an ad if a fresh one is already available.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Timestamp for the freshness check in wasLoadedWithin(). Before the first
                        // load it stays 0, but appOpenAd is then null, so nothing is shown.
                        loadTime = (new Date()).getTime();

                        super.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = createAdRequest();

        AppOpenAd.load(application, application.getApplicationContext().getString(R.string.admob_appopen_unit_id) , request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad counts as available for 4 hours after it loads. Older ads are treated as absent
        // and replaced by the next loadAd().
        return appOpenAd != null  && wasLoadedWithin( (long) 4);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            // Load the next ad right after dismissal so one is ready for the next
                            // return to the foreground.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that can't be shown is dropped and a new one is loaded.
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // Shown over the most recently started or resumed activity.
            appOpenAd.show(currentActivity,fullScreenContentCallback);
        }
        else{
            // Also reached while an ad is showing. loadAd() returns at once if a fresh ad is
            // already held.
            loadAd();

        }
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    public final boolean wasLoadedWithin(long hours) {
        // Example: 4 hours is 3,600,000 × 4 = 14,400,000 ms. An ad loaded 14,399,999 ms ago
        // passes, and one loaded 14,400,000 ms ago fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }


    // ActivityLifecycleCallback methods
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    /**
     * Cleared when any activity is destroyed, not only the one currently held.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {currentActivity = null;}

}
