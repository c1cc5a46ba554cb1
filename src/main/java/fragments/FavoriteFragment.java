/*
 * Lists the favourite stations read from FavoriteDao. A tap counts the play, records the station
 * name in AppState, configures RadioPlayerService and asks MainActivity to start playback. The
 * overflow goes to a RadioPopup whose onRemoved hook rereads the list, so a removed station leaves
 * the screen at once. The list is read when the view is created and after each removal; a
 * favourite added on another screen appears the next time this view is created.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import java.util.ArrayList;

import app.radio.list.RadioAdapter;
import app.radio.list.RadioPopup;
import data.FavoriteDao;
import state.AppState;

/**
 * The saved favourite stations. A tap plays one; the overflow removes or shares it.
 */
public class FavoriteFragment extends Fragment {

    public RadioAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Shown in place of the list when no favourites are stored.
     */
    public View emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        emptyView = view.findViewById(R.id.no_favorite);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; loadFavorites fills it.
        adapter = new RadioAdapter(getActivity(), recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        adapter.setPrimaryListener(new RadioAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Radio radio, int i) {
                ActivityCategoryDetails.postRadioPlay(radio.radio_id);
                // AppState keeps the station name for other screens before playback starts.
                AppState.stationName = radio.radio_name;
                // Source 1, the same value the home screen's trending list uses.
                RadioPlayerService.configure(getActivity(), radio, 1);
                ((MainActivity) getActivity()).togglePlayback(true);
            }
        });

        RadioPopup popup = new RadioPopup(getActivity());
        // A removal reloads the list.
        popup.onRemoved = new Runnable() {
            @Override
            public void run() {
                loadFavorites();
            }
        };
        // The secondary listener receives the row's overflow taps.
        adapter.setSecondaryListener(popup);

        // The first read happens once the adapter and the empty view are ready, since
        // loadFavorites uses both.
        loadFavorites();
    }

    public void loadFavorites() {
        // Read on the main thread straight from the database each time, in the order the stations
        // were added.
        ArrayList<Radio> favorites = new ArrayList<>(new FavoriteDao(getActivity()).findAll());
        adapter.setItems(favorites);
        // With no favourites, the empty view shows.
        emptyView.setVisibility(favorites.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
