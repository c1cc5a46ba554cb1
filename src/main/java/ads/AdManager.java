package ads;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.normerio.radios.ireland.fm.R;

import util.AdRequestHelper;

/**
 * Holds the app's one interstitial ad: loads it, shows it over the remembered activity before a
 * callback runs, and loads the next once it is dismissed.
 */
public class AdManager {

    private static AdManager instance;

    public Activity activity;
    public InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Remembers the activity the ad is shown over and loads an ad. */
    public void init(Activity activity) {
        this.activity = activity;
        loadAd();
    }

    public void loadAd() {
        InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial_unit_id),
                AdRequestHelper.buildRequest(activity), new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /** Shows the loaded ad and runs the callback once it is dismissed; with none loaded, runs it at once. */
    public void showAd(final Runnable callback) {
        // A screen that has gone can't hold the ad.
        if (interstitialAd == null || activity.isDestroyed()) {
            callback.run();
            return;
        }
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.show(activity, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.run();
                loadAd();
            }
        });
    }
}
