/*
 * Runs a server search for each query submitted in the toolbar and lists the matching stations.
 * Tapping one counts the play, configures RadioPlayerService with the station, shows the player
 * bar with its pause button, and asks controlPlayback to play. controlPlayback starts and binds
 * the service when ServiceState.bound is false and otherwise drives the service it holds.
 * ServiceState.bound is shared with other screens, and this screen updates it on bind, connect,
 * disconnect and stop.
 */
package com.normerio.radios.ireland.fm.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.radio.list.RadioAdapter;
import config.AppConfig;
import util.ServiceState;

/**
 * Search screen: stations whose name matches the query typed in the toolbar, played from here
 * (source 3). Reuses the category screen's layout.
 */
public class ActivitySearch extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts empty; every successful search replaces its items.
     */
    public RadioAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * The no-item layout, shown in place of the list when a search returns no stations.
     */
    public View emptyView;
    /**
     * Stays hidden until a station is tapped or the player reports an error.
     */
    public LinearLayout playerBar;
    /**
     * The play and pause buttons are swapped so that one of them shows, matching the intended
     * state.
     */
    public ImageButton playButton;
    public ImageButton pauseButton;
    /**
     * Starts from the service MainActivity holds; replaced when this screen's binding connects.
     */
    public RadioPlayerService playerService = MainActivity.radioService;

    /**
     * The connection callbacks come after bindService returns, so until then playerService keeps
     * the value it started with.
     */
    public ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            playerService = ((RadioPlayerService.LocalBinder) iBinder).getService();
            // Set again on connect, since binding can also connect after a disconnect.
            ServiceState.bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the flag makes the next controlPlayback start and bind the service again.
            ServiceState.bound = false;
            playerService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category screen's layout is reused, so the views found below keep that screen's ids.
        setContentView(R.layout.activity_category_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pull-to-refresh is off because results come only from submitting a query.
        findViewById(R.id.swipe_refresh_layout).setEnabled(false);
        emptyView = findViewById(R.id.lyt_no_item);
        ((TextView) findViewById(R.id.no_item_message)).setText(R.string.no_post_found);
        playerBar = findViewById(R.id.main_bar);
        playButton = findViewById(R.id.main_play);
        pauseButton = findViewById(R.id.main_pause);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RadioAdapter(this, recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // The primary listener receives taps on the row itself.
        adapter.setPrimaryListener(new RadioAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Radio radio, int i) {
                // The play is counted through ActivityCategoryDetails.postRadioPlay with the
                // station id before playback starts.
                ActivityCategoryDetails.postRadioPlay(radio.radio_id);
                // The player is given the station first, so that controlPlayback(true) below acts
                // on this station.
                RadioPlayerService.configure(ActivitySearch.this, radio, 3);
                ((TextView) findViewById(R.id.main_bar_station)).setText(radio.radio_name);
                playerBar.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                controlPlayback(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        // Built with the action bar's themed context so the field matches the toolbar's styling.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setActionView(searchView);
        // Expanded at once, so the search field is open as soon as the screen shows.
        item.expandActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves the SearchView to run its default submit handling after
            // search has been called.
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; a search runs only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the stations whose name matches query; an empty result shows the empty state.
     */
    public void search(String query) {
        // The query is URL-encoded, so "rock fm" is sent as q=rock%20fm and a "&" in the query
        // cannot start a new parameter.
        String url = AppConfig.baseUrl + "index.php/endpoint/radio/search/?q=" + Uri.encode(query) + "&X-API-KEY=" + "YOUR_API_KEY";
        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            ArrayList<Radio> radios = new ArrayList<>();
                            // Each object must have id, name, category_name, image_url and
                            // radio_url; a missing key throws JSONException and leaves the
                            // previous results on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject radObj = jsonArray.getJSONObject(i);
                                radios.add(new Radio(radObj.getString("id"), radObj.getString("name"), radObj.getString("category_name"),
                                        radObj.getString("image_url"), radObj.getString("radio_url")));
                            }
                            adapter.setItems(radios);
                            // An empty array shows the empty layout and hides the list, and a
                            // non-empty one does the reverse.
                            emptyView.setVisibility(radios.size() == 0 ? View.VISIBLE : View.GONE);
                            recyclerView.setVisibility(radios.size() == 0 ? View.GONE : View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ActivitySearch.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Requests go through the application's shared Volley queue.
        MyApplication.getRequestQueue().add(req);
    }

    /**
     * As on the category screen: with the service bound, pause or play it; otherwise start and
     * bind it first.
     */
    public void controlPlayback(boolean play) {
        // Starting the service before binding keeps it running after the binding ends;
        // stopPlayback later ends it with stopService.
        if (!ServiceState.bound) {
            Intent serviceIntent = new Intent(this, RadioPlayerService.class);
            startService(serviceIntent);
            // bindService reports only whether the bind request was accepted; playerService is
            // still whatever it was until onServiceConnected runs.
            ServiceState.bound = bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // With no service object to drive, the call ends here.
        if (!ServiceState.bound || playerService == null) {
            return;
        }
        if (!play) {
            // Pauses only when the service reports that it is playing, checked through the static
            // getInstance and not through playerService.
            if (RadioPlayerService.getInstance().isPlaying()) {
                playerService.pause();
            }
        } else {
            // Playing calls attachPlayerListener on the service and nothing else.
            playerService.attachPlayerListener();
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons are swapped after controlPlayback even when it returned early without a
        // service.
        switch (v.getId()) {
            case R.id.main_pause:
                controlPlayback(false);
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;
            case R.id.main_play:
                controlPlayback(true);
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called by RadioPlayerService when the stream fails: shows the station on the bar with the
     * button matching the player's state, and a toast.
     */
    public void showPlayerError() {
        // Any exception in this block is only printed, so the bar keeps whatever was set before
        // the failing step.
        try {
            Radio currentPlaying = RadioPlayerService.getCurrentRadio();
            ((TextView) findViewById(R.id.main_bar_station)).setText(currentPlaying.radio_name);
            // Picasso loads the logo in the background and shows the launcher icon until then.
            Picasso.get().load(currentPlaying.radio_image).placeholder(R.mipmap.ic_launcher)
                    .into((ImageView) findViewById(R.id.main_bar_logo));
            playerBar.setVisibility(View.VISIBLE);
            // The button shown follows the player's real state, not the last button pressed.
            if (RadioPlayerService.getInstance().isPlaying()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
            Toast.makeText(this, "Error in Player url Make sure url is working properly...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by RadioPlayerService.stopPlayer: unbinds and stops the service.
     */
    public void stopPlayback() {
        // Unbinding a connection that is not registered throws IllegalArgumentException. The flag
        // is cleared either way.
        if (ServiceState.bound) {
            try {
                unbindService(playerConnection);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        // Cleared even when no binding was held, so the next play binds afresh.
        ServiceState.bound = false;
        // Unbinding alone does not end a started service, so it is also stopped here.
        stopService(new Intent(this, RadioPlayerService.class));
        // After stopping, the bar offers play.
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }
}
