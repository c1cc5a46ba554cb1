/*
 * Shows the radio stations of one category, chosen by the Radio passed in the launching intent, as
 * a list fetched from the server with pull-to-refresh, a search filter and a bottom player bar.
 * Tapping a station reports the play, configures RadioPlayerService and either starts or pauses
 * playback, sometimes after an interstitial ad. controlPlayback binds to the service when the
 * shared ServiceState.bound flag is false; playerConnection later fills playerService and keeps
 * that flag in step. The player bar follows playback through broadcasts registered in onResume and
 * onCreate, and these receivers and the binding are released in onDestroy. A banner ad and a
 * consent manager also follow the activity lifecycle.
 */
package com.normerio.radios.ireland.fm.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;
import com.normerio.radios.ireland.fm.utilities.AppBarLayoutBehavior;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import consent.ConsentListener;
import consent.ConsentManager;

import retrofit2.Call;
import retrofit2.Callback;

import app.radio.list.RadioAdapter;
import app.radio.list.RadioPopup;

import config.AppConfig;
import util.AdRequestHelper;
import util.ServiceState;
import ads.AdManager;
import state.AppState;
import api.ApiClient;

/**
 * Acts as the click listener for the player bar's play and pause buttons, which are wired to it in
 * refreshPlayerBar and showPlayerError.
 */
public class ActivityCategoryDetails extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RadioAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new list on every fetch and read by the search listener to decide whether
     * filtering is possible.
     */
    private ArrayList<Radio> radios;
    private Radio selectedRadio;
    private Call<?> activeCall = null;

    private int pageIndex = 0;
    /**
     * The retry button in showErrorState passes this field to loadRadios; inside loadRadios the
     * parameter of the same name shadows it.
     */
    int requestType = 0;
    /**
     * Starts as the instance held statically by MainActivity, is replaced in onServiceConnected
     * and is set to null in onServiceDisconnected.
     */
    private RadioPlayerService playerService = MainActivity.radioService;
    private boolean isPlaying = false;
    private boolean isPaused = false;
    private boolean isFirstRun = true;
    private ImageView logoView;
    private TextView stationName;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private LinearLayout playerBar;
    private ConsentManager consentManager;
    private FrameLayout adContainer;
    private AdView adView;
    private View rootView;
    /**
     * Set by showPlayerError and cleared by an item tap; when consent completes while it is set,
     * playback is started again.
     */
    private boolean resumePending;
    /**
     * Records that bindService was called at least once, so onDestroy knows an unbind is needed.
     */
    private boolean bindRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        rootView = findViewById(android.R.id.content);
        // The ad manager is initialised here because controlPlaybackWithAd may ask it to show an
        // ad on the first tap.
        AdManager.getInstance().init(this);

        FirebaseApp.getApps(this);

        FirebaseAnalytics.getInstance(this);

        //report event to firebase
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.analytics_catdetails_id_1));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_catdetails_names_1));
        MyApplication.getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        MyApplication.getAnalytics().setAnalyticsCollectionEnabled(true);
        // 1,000,000 ms is about 16.7 minutes of inactivity before the analytics session ends.
        MyApplication.getAnalytics().setSessionTimeoutDuration(1000000L);

        // Replaces the app bar's coordinator behaviour with the project's own
        // AppBarLayoutBehavior.
        CoordinatorLayout.LayoutParams layoutParam = (CoordinatorLayout.LayoutParams) findViewById(R.id.tab_appbar_layout).getLayoutParams();
        layoutParam.setBehavior(new AppBarLayoutBehavior());

        pauseButton = findViewById(R.id.main_pause);
        playButton = findViewById(R.id.main_play);
        playerBar = findViewById(R.id.main_bar);

        Intent intent = getIntent();
        // The category is passed as a Radio: its radio_id is the category id sent to the server
        // and its radio_name becomes the toolbar title, and both uses read it without a null
        // check, so the extra must be present.
        selectedRadio = (Radio) intent.getSerializableExtra("key.EXTRA_OBJC");

        consentManager = new ConsentManager.Builder().withDefaults().build(this);

        // Once consent is complete, playback is retried only if showPlayerError marked it as
        // pending.
        consentManager.checkConsent(new ConsentListener() {
            @Override
            public void onConsentComplete() {
                if (resumePending) {
                    resumePending = false;
                    controlPlaybackWithAd(true);
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list's size does not depend on its adapter contents, so the RecyclerView can skip a
        // full re-layout when items change.
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapter = new RadioAdapter(this, recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // A tap plays a new station or toggles the current one; any exception, such as from a
        // missing current radio, is printed and ends the handling.
        adapter.setPrimaryListener(new RadioAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Radio currentRadio, int position) {
                try {

                    // The play is reported first and asynchronously, so playback does not wait on
                    // the report.
                    postRadioPlay(currentRadio.radio_id);

                    // Read before configure, so playingName is the previously configured station
                    // rather than the tapped one.
                    Radio currentPlaying = RadioPlayerService.getCurrentRadio();
                    resumePending = false;
                    String playingName = currentPlaying.radio_name;
                    stationName = findViewById(R.id.main_bar_station);
                    stationName.setText(currentRadio.radio_name);
                    // Points the service at the tapped station before any play or pause is
                    // requested below.
                    RadioPlayerService.configure(ActivityCategoryDetails.this, currentRadio, 2);
                    AppState.selectedRadioId = "0";
                    // Different name: play, for example switching from station A to B. Same name
                    // with a known service: pause, so a second tap on the playing station toggles
                    // it off. Same name without a service: play, which also binds it.
                    if (!currentRadio.radio_name.equals(playingName)) {
                        controlPlaybackWithAd(true);
                    }
                    else if (playerService != null && currentRadio.radio_name.equals(playingName) ) {
                        controlPlaybackWithAd(false);
                    } else {
                        controlPlaybackWithAd(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The secondary action on an item is handled by a RadioPopup bound to this activity.
        adapter.setSecondaryListener(new RadioPopup(this));

        //on swipe list
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Any executed request is cancelled before the list is cleared so a late response
                // cannot refill it.
                if (activeCall != null && activeCall.isExecuted()) {
                    activeCall.cancel();
                }
                adapter.clear();
                // Type 1 means a full reload shown with the refresh spinner.
                loadRadios(1);
            }
        });

        //load first page
        loadRadios(1);
        setupToolbar();

        // The banner depends on hideBanner. The ad before playback depends on the separate
        // adsDisabled flag.
        if(!MyApplication.hideBanner){
            setupAdBanner();
        }
        // A local "PlayPauseState" broadcast pauses playback and hides the bar; it is unregistered
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(playPauseReceiver,
                new IntentFilter("PlayPauseState"));
    }

    /**
     * Redraws the bottom bar from the service's current station: logo from serverUrl + "/upload/"
     * + image name, station name, and a play or pause button depending on whether the service is
     * playing. Called from playerStateReceiver on each known player action.
     */
    public void refreshPlayerBar() {
        Radio currentRadio = RadioPlayerService.getCurrentRadio();
        logoView = findViewById(R.id.main_bar_logo);
        stationName = findViewById(R.id.main_bar_station);
        // The buttons only respond after this method or showPlayerError has run at least once.
        pauseButton.setOnClickListener(ActivityCategoryDetails.this);
        playButton.setOnClickListener(ActivityCategoryDetails.this);
        Picasso.get().load(AppConfig.serverUrl + "/upload/" + currentRadio.radio_image)
                .placeholder(R.mipmap.ic_launcher)
                .into(logoView);
        stationName.setText(currentRadio.radio_name);

        playerBar.setVisibility(View.VISIBLE);

        if (RadioPlayerService.getInstance().isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }

    }
    /**
     * The pause is simulated as a click so it follows the same path as the user's pause, through
     * onClick and controlPlaybackWithAd(false).
     */
    private BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pauseButton != null) {
                pauseButton.performClick();
            }
            playerBar.setVisibility(View.GONE);
        }
    };
    /**
     * prob is a whole number from 1 to 50; values 39 to 50 (12 of 50, about 24%) show an ad when
     * ads are not disabled, and the playback change then runs from the ad's completion callback
     * instead of at once.
     */
    public void controlPlaybackWithAd(final boolean play) {
        int prob = (int) (Math.random() * 50 + 1);
        boolean adsDisabled = MyApplication.adsDisabled;
        if (prob > 38 && !adsDisabled) {
            AdManager.getInstance().showAd(
                    () -> controlPlaybackDeferred(play)
            );
        } else {
            controlPlayback(play);
        }
    }

    private void controlPlaybackDeferred(boolean play) {
        controlPlayback(play);
    }
    /**
     * When bound, false pauses only if the service is playing and true reattaches the player
     * listener. When not bound, it starts and binds the service; the service object arrives later
     * in onServiceConnected, so the call usually stops at the null check unless playerService
     * already held MainActivity's instance.
     */
    public void controlPlayback(boolean play) {

        if (ServiceState.bound) {
            if (!play) {
                //if player is null or not playing then nothing to stop
                if ( playerService == null ) {
                    return;
                }
                if (RadioPlayerService.getInstance().isPlaying()) {
                    playerService.pause();
                }
            } else {

                if (playerService == null) {
                    return;
                }
                playerService.attachPlayerListener();
            }
        } else {
            Intent serviceIntent = new Intent(ActivityCategoryDetails.this, RadioPlayerService.class);
            // The service is started as well as bound so it keeps running after this activity
            // unbinds.
            startService(serviceIntent);

            boolean bound = bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            // The flag reflects the request result, not an active connection; onServiceConnected
            // and onServiceDisconnected adjust it later.
            ServiceState.bound = bound;
            bindRequested = true;

            if (!bound) {
                return;
            }

            if (playerService == null) {
                return;
            }

            playerService.attachPlayerListener();
        }
    }


    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // The cast holds only for the in-process binder that RadioPlayerService returns.
            RadioPlayerService.LocalBinder binder = (RadioPlayerService.LocalBinder) iBinder;
            playerService = binder.getService();
            ServiceState.bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ServiceState.bound = false;
            playerService = null;
        }
    };

    /**
     * Uses the category name from the intent extra as the title and shows an up arrow handled in
     * onOptionsItemSelected.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(selectedRadio.radio_name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        // The SearchView is built with the action bar's themed context so it matches the toolbar
        // styling.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // Each keystroke filters the adapter, but only once the fetched list has entries.
                if (radios.size() != 0 && adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }

            // Returning false leaves submission to the SearchView's default handling; filtering
            // already happened on each change.
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the error and empty layouts, shows either the refresh spinner (type 1) or a loading
     * item at the end of the list, then fetches the category 250 ms later on the main thread's
     * looper. The same category id is fetched whatever the type.
     */
    private void loadRadios(int requestType) {

        showErrorState(false, "");
        showEmptyState(false);
        if (requestType == 1) {
            setRefreshing(true); //load from refresh
        }
        else {
            adapter.addLoadingItem(); //load more
        }

        //fetch after a short delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                fetchCategoryRadios(selectedRadio.radio_id);
            }
        }, 250);
    }

    /**
     * Requests all stations of the category as a JSON array through the app's Volley queue, whose
     * listeners run on the main thread, so the adapter can be touched directly.
     */
    private void fetchCategoryRadios(final String categoryId) {

        try {
            String url = AppConfig.baseUrl + "index.php/endpoint/radio/getall/?id=" + categoryId + "&X-API-KEY=" + "YOUR_API_KEY";

            // A new list per request, so results from an earlier fetch are never mixed in.
            radios = new ArrayList<>();

            JsonArrayRequest req = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonArray) {
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject radObj = (JSONObject) jsonArray.get(i);
                                    // getString throws JSONException for a missing key, which
                                    // stops the loop; entries already handed to the adapter stay
                                    // shown and a toast reports the error.
                                    String radioId = radObj.getString("id");
                                    String radioName = radObj.getString("name");
                                    String imageUrl = radObj.getString("image_url");
                                    String streamUrl = radObj.getString("radio_url");
                                    String imageFile = radObj.getString("image_file");

                                    // A blank Radio is inserted before every twelfth entry after
                                    // the first; with 25 entries blanks go before indices 12 and
                                    // 24, giving 27 list items.
                                    if (i != 0) {
                                        if (i % 12 == 0) {
                                            radios.add(new Radio());
                                        }
                                    }
                                    radios.add(new Radio(radioId, radioName, "", imageUrl, streamUrl));

                                    // Runs after each entry, so the adapter gets the growing list
                                    // and the spinner stops after the first entry.
                                    populateList(radios);
                                }

                                // an empty response still clears the refresh state
                                if (jsonArray.length() == 0) {
                                    populateList(radios);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ActivityCategoryDetails.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed request the spinner stops and the error layout shows the
                    // message, offering retry.
                    if (error != null) {
                        VolleyLog.d("VVV", "Error: " + error.getMessage());
                        Toast.makeText(ActivityCategoryDetails.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        setRefreshing(false);
                        showErrorState(true, error.getMessage());
                    }
                }
            });
            MyApplication.getRequestQueue().add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands the list to the adapter, stops the spinner and shows the empty layout when there are
     * zero items.
     */
    private void populateList(ArrayList<Radio> items) {
        adapter.setItems(items);
        setRefreshing(false);
        if (items.size() == 0) {
            showEmptyState(true);
        }
    }

    /**
     * Turning the spinner on is posted to the view's queue so it runs after pending layout work;
     * turning it off is applied immediately.
     */
    private void setRefreshing(final boolean refreshing) {

        if(!refreshing) {
            swipeRefresh.setRefreshing(refreshing);
        } else {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Redraws the player bar like refreshPlayerBar, marks playback as pending so consent
     * completion retries it, and toasts the failure; any exception, such as a missing current
     * station, is printed and stops the update.
     */
    public void showPlayerError() {
        try {
            resumePending = true;
            Radio currentPlaying = RadioPlayerService.getCurrentRadio();
            logoView = findViewById(R.id.main_bar_logo);
            stationName = findViewById(R.id.main_bar_station);
            pauseButton.setOnClickListener(ActivityCategoryDetails.this);
            playButton.setOnClickListener(ActivityCategoryDetails.this);
            Picasso.get().load(AppConfig.serverUrl + "/upload/" + currentPlaying.radio_image)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(logoView);
            stationName.setText(currentPlaying.radio_name);

            playerBar.setVisibility(View.VISIBLE);

            if (RadioPlayerService.getInstance().isPlaying()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {

                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

            Toast.makeText(ActivityCategoryDetails.this, "Error in Player url Make sure url is working properly...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds when the shared flag says bound, ignoring the IllegalArgumentException thrown when
     * this connection was not registered, then resets the flag, stops the service and leaves only
     * the play button visible.
     */
    public void stopPlayback() {
        if (ServiceState.bound) {
            try{
                unbindService(playerConnection);
            }
            catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }

        }
        ServiceState.bound = false;
        Intent serviceIntent = new Intent(ActivityCategoryDetails.this, RadioPlayerService.class);
        stopService(serviceIntent);

        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Shows either the error layout with its message or the list; the retry listener is set again
     * on every call and reloads with the requestType field.
     */
    private void showErrorState(boolean show, String message) {
        View lytNoItem = findViewById(R.id.lyt_failed);
        TextView txtMsg = findViewById(R.id.failed_message);
        txtMsg.setText(message);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lytNoItem.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytNoItem.setVisibility(View.GONE);
        }

        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { loadRadios(requestType); }
        });
    }

    /**
     * Shows either the fixed "no post found" message or the list, the same swap as showErrorState.
     */
    private void showEmptyState(boolean show) {
        View lytNoItem = findViewById(R.id.lyt_no_item);
        TextView txtMsg = findViewById(R.id.no_item_message);
        txtMsg.setText(R.string.no_post_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lytNoItem.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytNoItem.setVisibility(View.GONE);
        }
    }

    public static void postRadioPlay(String ids){
        try{
            // The play report is not waited on: the response body, which a failed status leaves
            // null, is read and dropped, and failures are ignored.
            Call<ResponseBody> call = ApiClient.getInstance().reportPlay( ids,"YOUR_API_KEY");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        String bodyString = "";
                        if (response.body() != null)
                            bodyString = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // is error
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the banner in code inside its container, sizes it for the screen width and loads it;
     * the container is shown when an ad loads and hidden when loading fails.
     */
    public void setupAdBanner() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
        adContainer.addView(adView);

        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(AdRequestHelper.buildRequest(this));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, for example 1080 px at
     * density 2.625 gives 411 dp, which the anchored adaptive banner needs.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Toasts only for the two connectivity actions; any other action returns before a toast is
     * built.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String toast = "Action : " + action;
            if (action == null ) return;

            switch (action) {
                case "CONNECTIVITY_LOST":
                    toast = "Internet connection lost";
                    break;
                case "CONNECTIVITY_DISPO":
                    toast = "Internet connection Available";
                    break;
                default:
                    return;
            }
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Tracks playing and paused states and sets the service's auto-play flag on play, pause and
     * stop; error and buffering change nothing but still redraw the bar, while unknown actions,
     * such as the connectivity actions in the shared filter, return without redrawing.
     */
    private BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null ) return;
            switch (action) {
                case "ERROR_RADIO":
                    break;
                case "STOPPED_RADIO":
                    RadioPlayerService.autoPlayEnabled = false;
                    isPlaying = false;
                    isPaused = false;
                    break;
                case "PAUSED_RADIO":
                    RadioPlayerService.autoPlayEnabled = false;
                    isPaused = true;
                    break;
                case "PLAYING_RADIO":
                    isPlaying = true;
                    RadioPlayerService.autoPlayEnabled = true;
                    isPaused = false;
                    break;
                case "BUFFERING_RADIO":
                    break;
                default:
                    return;
            }

            refreshPlayerBar();
        }

    };

    @Override
    public void onClick(View v) {
        // The buttons swap at once, before any ad or the service acts on the request.
        switch (v.getId()) {
            case R.id.main_pause:
                controlPlaybackWithAd(false);
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;
            case R.id.main_play:
                controlPlaybackWithAd(true);
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        consentManager.resume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONNECTIVITY_LOST");
        intentFilter.addAction("CONNECTIVITY_DISPO");
        // connectivityReceiver is registered while the filter holds only the two connectivity
        // actions; the player actions are added afterwards for playerStateReceiver.
        registerReceiver(connectivityReceiver, intentFilter);

        intentFilter.addAction("PLAYING_RADIO");
        intentFilter.addAction("STOPPED_RADIO");
        intentFilter.addAction("PAUSED_RADIO");
        intentFilter.addAction("BUFFERING_RADIO");
        intentFilter.addAction("ERROR_RADIO");
        registerReceiver(playerStateReceiver, intentFilter);

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        consentManager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the spinner and cancels any executed request so no callback updates views after
        // destruction.
        setRefreshing(false);
        if (activeCall != null && activeCall.isExecuted()) {
            activeCall.cancel();
        }

        // Undoes the registerReceiver calls made in onResume, the one made in onCreate and the
        // binding made in controlPlayback.
        unregisterReceiver(playerStateReceiver);
        unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playPauseReceiver);
        if (bindRequested) {
            try {
                unbindService(playerConnection);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

}
