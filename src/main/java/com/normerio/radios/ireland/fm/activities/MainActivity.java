/*
 * Runs the main screen of the radio app: a navigation drawer swaps the recent, favorite and
 * sleep-timer fragments in one container, and a bottom bar shows the current station with play and
 * pause buttons. The buttons go through onClick and togglePlayback to updatePlayerState, which
 * starts, binds, pauses or resumes RadioPlayerService. The service reports back with broadcasts
 * that set the static isPlaying, isActive and isPaused flags and redraw the bar through
 * updateRadioInfo. Binding state is shared through ServiceState.bound and the static radioService,
 * which serviceConnection sets. Receivers are registered in onResume and unregistered in onPause,
 * so those two methods must stay paired.
 */
package com.normerio.radios.ireland.fm.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alexto.rateapp2021.RateThisApp;
import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.NetworkChangeReceiver;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;

import ads.AdManager;

import config.AppConfig;

import fragments.FavoriteFragment;
import fragments.RecentFragment;

import consent.ConsentListener;
import consent.ConsentManager;

import state.AppState;

import app.radio.ui.SleepTimerFragment;

import util.AdRequestHelper;
import util.ServiceState;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Values are 0 for recent, 1 for timer and 2 for favorite. The value is saved in
     * onSaveInstanceState and used as a drawer menu position on restore.
     */
    public static int selectedIndex;
    /**
     * Only bindRadioInfo reads this; a value of 2 makes it click the pause button.
     */
    public static int startAction;
    public static TextView stationNameView;
    public LinearLayout mainBar;
    public ImageButton pauseButton, playButton;
    public ImageView logoView;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public View contentView;
    public SharedPreferences preferences;
    public RelativeLayout volumeBar;
    public ConsentManager consentManager;
    public boolean pendingPlay;
    public FrameLayout adViewContainer;
    public AdView bannerAd;
    public ActionBarDrawerToggle mDrawerToggle;

    /**
     * These are written by radioStateReceiver and read in onResume, where isPlaying decides
     * whether the bar is shown.
     */
    public static boolean isPlaying;
    public static boolean isActive;
    public static boolean isPaused;


    /**
     * Only CONNECTIVITY_LOST has an effect, a short toast. CONNECTIVITY_DISPO is registered but
     * ignored.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "CONNECTIVITY_LOST":
                    Toast.makeText(context, "Internet connection lost", Toast.LENGTH_SHORT).show();
                    break;
                case "CONNECTIVITY_DISPO":
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * BUFFERING and ERROR keep the flags and only redraw. PAUSED keeps isActive. STOPPED clears
     * all three, so PLAYING is the only action that sets isActive.
     */
    public BroadcastReceiver radioStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "PLAYING_RADIO":
                    isActive = true;
                    isPlaying = true;
                    isPaused = false;
                    updateRadioInfo();
                    break;
                case "BUFFERING_RADIO":
                case "ERROR_RADIO":
                    updateRadioInfo();
                    break;
                case "PAUSED_RADIO":
                    isPlaying = false;
                    isPaused = true;
                    updateRadioInfo();
                    break;
                case "STOPPED_RADIO":
                    isPlaying = false;
                    isActive = false;
                    isPaused = false;
                    updateRadioInfo();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Registered through LocalBroadcastManager for "PlayPauseState" in onCreate, after mainBar and
     * pauseButton are looked up. The click goes through onClick's pause branch, and then the bar
     * is hidden whatever that branch did.
     */
    public BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pauseButton != null) {
                pauseButton.performClick();
            }
            mainBar.setVisibility(View.GONE);
        }
    };


    public NetworkChangeReceiver networkReceiver;

    /**
     * This is null until onServiceConnected runs. Every use in this class checks it first.
     */
    public static RadioPlayerService radioService;

    public boolean serviceBound = false;


    /**
     * The connection also sets ServiceState.bound to true, which is why the binding paths in
     * onCreate that ignore bindService's return value still end up marked as bound.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioPlayerService.LocalBinder binder = (RadioPlayerService.LocalBinder) service;
            radioService = binder.getService();
            ServiceState.bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceState.bound = false;
            radioService = null;
        }
    };


    /**
     * drawerLayout must already be assigned, which onCreate does. syncState makes the toolbar icon
     * match the drawer's current open or closed state.
     */
    public void setupDrawerToggle(Toolbar toolbar) {
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);


            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);


            }

        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not registered, so
     * that case is caught. The flag is cleared and the service stopped in either case, and the bar
     * then offers play.
     */
    public void stopRadioService() {

        if (ServiceState.bound && serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        ServiceState.bound = false;

        Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);


        stopService(intent);

        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }


    /**
     * Setting pendingPlay means a later consent completion calls togglePlayback(true). The logo
     * URL is built as serverUrl + "/upload/" + radio_image, so "a.png" loads
     * serverUrl/upload/a.png. Any exception, such as a null station, is printed and leaves the bar
     * as it was.
     */
    public void bindRadioInfo() {
        try {

            Radio radio = RadioPlayerService.getCurrentRadio();
            pendingPlay = true;

            logoView = findViewById(R.id.main_bar_logo);
            stationNameView = findViewById(R.id.main_bar_station);
            pauseButton.setOnClickListener(this);
            playButton.setOnClickListener(this);


            Picasso.get().load(AppConfig.serverUrl + "/upload/" + radio.radio_image).placeholder(R.mipmap.ic_launcher).into(logoView);
            stationNameView.setText(radio.radio_name);
            mainBar.setVisibility(View.VISIBLE);

            if (RadioPlayerService.getInstance().isPlaying()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

            if (startAction == 2) {
                pauseButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The AdView is made in code and added to the container before it is sized and loaded. The
     * listener shows the container when an ad loads and hides it when loading fails.
     */
    public void setupAdBanner() {
        adViewContainer = findViewById(R.id.ad_view_container);

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.admob_banner_unit_id));
        adViewContainer.addView(bannerAd);

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);
        AdRequest request = AdRequestHelper.buildRequest(this);
        bannerAd.loadAd(request);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Do nothing.
            }

            @Override
            public void onAdClosed() {
                // Do nothing.
            }

            @Override
            public void onAdLeftApplication() {
                // Do nothing.
            }


        });
    }

    public final AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width is converted to dp. For example, 1080 px at density 3.0 gives 360, and the
        // adaptive banner height is then chosen for that width in the current orientation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * In quick mode, back only sends the app to the home screen without finishing. Otherwise an
     * open drawer is closed first, then a back-stack entry such as the timer fragment is popped,
     * and only then is the exit dialog shown.
     */
    @Override
    public void onBackPressed() {
        try {

            if (MyApplication.quickMode) {
                goToHome();
            } else {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {

                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        showExitDialog();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a bound service, the buttons switch state through togglePlayback. Without one, the
     * service is started and bound, and the pause or listener call runs only if radioService is
     * left over from an earlier connection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_pause:
                if (ServiceState.bound) {
                    togglePlayback(false);
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);

                } else {

                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);

                    startService(intent);

                    // bindService returns true as soon as binding is requested. onServiceConnected
                    // arrives later on the main thread, so it cannot have set radioService by this
                    // point.
                    ServiceState.bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    if (ServiceState.bound && radioService != null) {
                        radioService.pause();
                    }

                    serviceBound = true;

                }
                break;
            case R.id.main_play:
                if (ServiceState.bound) {
                    togglePlayback(true);
                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {

                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);

                    startService(intent);

                    ServiceState.bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    if (ServiceState.bound && radioService != null) {
                        radioService.attachPlayerListener();
                    }

                    serviceBound = true;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The content view is kept but not read elsewhere in this class.
        contentView = findViewById(android.R.id.content);

        AdRequestHelper.init(this);

        AdManager.getInstance().init(this);


        final RateThisApp.Config config = new RateThisApp.Config(9, 35);
        RateThisApp.init(config);


        FacebookSdk.getApplicationContext();
        FirebaseApp.getApps(this);


        FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.analytics_item_id_1));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_item_name_1));

        MyApplication.getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        MyApplication.getAnalytics().setAnalyticsCollectionEnabled(true);

        //Sets the duration of inactivity that terminates the current session.
        MyApplication.getAnalytics().setSessionTimeoutDuration(1000000);


        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        navigationView = findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);

        volumeBar = findViewById(R.id.lyt_volumeBar);


        // Consent completion replays a play request that bindRadioInfo left pending, clearing the
        // flag first so the request runs once.
        consentManager = new ConsentManager.Builder().withDefaults().build(this);

        consentManager.checkConsent(new ConsentListener() {
            @Override
            public void onConsentComplete() {
                if (pendingPlay) {
                    pendingPlay = false;
                    togglePlayback(true);
                }
            }
        });

        if (!MyApplication.hideBanner) {
            setupAdBanner();
        }
        // The buttons and bar must be found before playPauseReceiver is registered and before any
        // broadcast can reach updateRadioInfo.
        pauseButton = findViewById(R.id.main_pause);

        playButton = findViewById(R.id.main_play);
        mainBar = findViewById(R.id.main_bar);

        // On restore, the drawer item is re-checked and the restored fragments stay. The link is
        // opened only on the first creation.
        if (savedInstanceState != null) {
            // The drawer menu order must match selectedIndex values 0, 1 and 2. For example, a
            // saved 2 checks getItem(2).
            int id = savedInstanceState.getInt("selected_index");
            MenuItem menuItem = navigationView.getMenu().getItem(id);
            menuItem.setChecked(true);

        } else {
            // On a fresh start, RecentFragment is added with the same tag the drawer uses for
            // replacements, and the volume bar is hidden.
            selectedIndex = 0;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new RecentFragment(), "collapsing_toolbar");
            fragmentTransaction.commit();
            volumeBar.setVisibility(View.GONE);

        }

        String action = getIntent().getStringExtra("link");
        // A null or empty "link" extra is skipped.
        if (savedInstanceState == null && action != null && !action.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(action));
            startActivity(intent);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(playPauseReceiver, new IntentFilter("PlayPauseState"));

        if (!ServiceState.bound) {


            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);


            startService(intent);

            // The return value is not stored, so ServiceState.bound becomes true here only when
            // onServiceConnected fires.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);



        }

        // The bar views and button listeners are wired here so that the bar works before
        // bindRadioInfo runs.
        logoView = findViewById(R.id.main_bar_logo);
        stationNameView = findViewById(R.id.main_bar_station);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (ServiceState.bound && serviceConnection != null) {

                unbindService(serviceConnection);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Killing the process means nothing runs after this line, and static fields such as
        // selectedIndex and radioService do not carry over to a later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // An item that is already checked is ignored. Recent and favorite replace the container's
        // fragment. The timer fragment is added on top and put on the back stack, so back pops it.
        switch (menuItem.getItemId()) {

            case R.id.drawer_recent:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    selectedIndex = 0;
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, new RecentFragment(), "collapsing_toolbar");
                    fragmentTransaction.commit();
                }
                break;

            case R.id.drawer_timer:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    selectedIndex = 1;
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container, new SleepTimerFragment(), "collapsing_toolbar").addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;

            case R.id.drawer_favorite:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    selectedIndex = 2;
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, new FavoriteFragment(), "collapsing_toolbar");
                    fragmentTransaction.commit();
                }

                break;

            // The store app is tried first, and the web page is the fallback when no activity
            // handles the market URI. This branch returns without closing the drawer.
            case R.id.drawer_rate:

                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                return true;
            // An unknown item returns false, so the drawer stays open and the item is not
            // selected.
            default:
                return false;


        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
                    // All three receivers were registered in onResume. unregisterReceiver throws
                    // for a receiver that is not registered, so these calls depend on that
                    // pairing.
                    consentManager.pause();
                    unregisterReceiver(this.radioStateReceiver);

                    unregisterReceiver(this.connectivityReceiver);

                    unregisterReceiver(this.networkReceiver);


    }

    @Override
    public void onResume() {
        consentManager.resume();


        // The bar is shown only while the last broadcast state is playing; a paused station leaves
        // it hidden.
        if (isPlaying) {
            updateRadioInfo();
        } else {
            mainBar.setVisibility(View.GONE);
        }



        // Register for intent broadcast...
        IntentFilter filter = new IntentFilter();

        //  Network connectivity broadcasts
        filter.addAction("CONNECTIVITY_LOST");
        filter.addAction("CONNECTIVITY_DISPO");

        registerReceiver(this.connectivityReceiver, filter);

        // A new NetworkChangeReceiver is made on each resume and unregistered in onPause, so only
        // one is live at a time.
        networkReceiver = new NetworkChangeReceiver();

        registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The radio actions are added to the filter that already holds the connectivity actions.
        // radioStateReceiver therefore also receives CONNECTIVITY_LOST and CONNECTIVITY_DISPO,
        // which fall to its default branch.
        filter.addAction("PLAYING_RADIO");
        filter.addAction("STOPPED_RADIO");
        filter.addAction("PAUSED_RADIO");
        filter.addAction("BUFFERING_RADIO");
        filter.addAction("ERROR_RADIO");

        this.registerReceiver(this.radioStateReceiver, filter);


        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key is read back in onCreate as the drawer menu position.
        outState.putInt("selected_index", selectedIndex);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Both rating libraries are checked on every start, and each decides on its own whether to
        // show its dialog.
        RateThisApp.onStart(this);

        // If the criteria is met, show the dialog
        RateThisApp.showRateDialogIfNeeded(this);

        AppRate.with(this).setInstallDays(6).setLaunchTimes(12).setDebug(false).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * Quit finishes, stops the service and ends the process. Minimize sends the app home, so the
     * service keeps running. Cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getResources().getString(R.string.message));
        builder.setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                finish();
                stopService(new Intent(MainActivity.this, RadioPlayerService.class));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.minimize), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                goToHome();

            }
        });

        builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();

    }

    /**
     * The home intent moves the whole task to the background without finishing this activity.
     */
    public void goToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }


    public void updateRadioInfo() {
        try {
            Radio radio = RadioPlayerService.getCurrentRadio();

            // Unlike bindRadioInfo, this loads radio_image as it is, without the server prefix.
            // The launcher icon is shown while loading and on error.
            Picasso.get().load(radio.radio_image).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(logoView);
            stationNameView.setText(radio.radio_name);
            mainBar.setVisibility(View.VISIBLE);

            if (RadioPlayerService.getInstance().isPlaying()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void togglePlayback(final boolean play) {
        // The roll is 1 to 50. Rolls 42 to 50 (9 of 50) show an ad outside quick mode, and the
        // state change then runs from the ad callback. For example, 45 shows an ad and 12 updates
        // at once.
        int probabilityCheck = (int) (Math.random() * 50 + 1);

        if (probabilityCheck > 41 && !MyApplication.quickMode) {
            AdManager.getInstance().showAd(() -> deferUpdatePlayerState(play));
        } else {
            updatePlayerState(play);
        }
    }

    private void deferUpdatePlayerState(boolean play) {
        updatePlayerState(play);
    }

    /**
     * The bar always first shows pause and the station from AppState. An unbound service is
     * started and bound. A bound service with play false is paused if playing, or otherwise
     * started and bound again. A bound service with play true pauses any current playback,
     * reattaches the listener and ends with the play button visible.
     */
    public void updatePlayerState(boolean play) {
        mainBar.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        stationNameView.setText(AppState.stationName);

        if (!ServiceState.bound) {
            Intent intent = new Intent(this, RadioPlayerService.class);
            startService(intent);

            if ((ServiceState.bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) && radioService != null) {
                radioService.attachPlayerListener();
            }

            serviceBound = true;
        } else if (!play) {
            mainBar.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            if (radioService != null && RadioPlayerService.getInstance().isPlaying()) {
                radioService.pause();
            } else {
                Intent intent = new Intent(this, RadioPlayerService.class);
                startService(intent);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            if (radioService != null && RadioPlayerService.getInstance().isPlaying()) {
                radioService.pause();
            }
            if (radioService != null) {
                radioService.attachPlayerListener();
            }
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }


}
