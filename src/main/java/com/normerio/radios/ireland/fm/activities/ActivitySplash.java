/*
 * Shows a splash screen with a progress bar for 4.5 seconds, then opens MainActivity, sometimes
 * showing an ad first. The delayed runnable is kept in fields so that back and destroy can cancel
 * it before it fires.
 */
package com.normerio.radios.ireland.fm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.normerio.radios.ireland.fm.R;

import ads.AdManager;
import androidx.appcompat.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {

    public Handler splashHandler;
    public Runnable splashRunnable;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        AdManager.getInstance().init(this);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);


        // Math.random() is in [0, 1), so the roll is 1 to 50 inclusive. It is fixed once per
        // creation and captured by the runnable.
        int probabilityCheck = (int) (Math.random() * 50 + 1);

        splashHandler = new Handler();
        splashRunnable = () -> {
            launchAfterAd(probabilityCheck);
        };

        // Move on after a fixed delay
        splashHandler.postDelayed(splashRunnable, 4500);
    }

    /**
     * Outside quick mode, rolls 1 to 28 (28 of 50) show the ad and 29 to 50 open MainActivity
     * directly; for example, 12 shows the ad and 40 does not. In every branch openMainActivity is
     * what runs next, passed as the ad callback where an ad is shown.
     */
    private void launchAfterAd(int adRoll) {
        if (MyApplication.quickMode) {
            AdManager.getInstance().showAd(this::openMainActivity);
        } else if (adRoll > 28) {
            // roll above 28: skip the ad
            openMainActivity();
        } else {
            AdManager.getInstance().showAd(this::openMainActivity);
        }
    }

    public void openMainActivity() {
        startActivity(new Intent(ActivitySplash.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Cancel handler to prevent auto-navigation
        if (splashHandler != null) {
            splashHandler.removeCallbacks(splashRunnable);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (splashHandler != null) {
            // Removing the pending runnable here keeps it from starting MainActivity after the
            // splash is gone.
            splashHandler.removeCallbacks(splashRunnable);
        }
        super.onDestroy();
    }
}
