/*
 * Builds the home screen from two server lists, fetched through the shared Volley queue:
 * categories fill a two-column grid and trending stations a vertical list. A category tap opens
 * ActivityCategoryDetails with the category passed as a Radio. A trending tap counts the play,
 * records the station name in AppState, configures RadioPlayerService with source 1 and asks
 * MainActivity to play. Trending rows also get the RadioPopup overflow for favourites and sharing.
 * Both lists start empty and are filled only when their response parses; a failure is only logged.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.ActivitySearch;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.activities.MyApplication;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.radio.list.CategoryAdapter;
import app.radio.list.RadioPopup;
import app.radio.list.TrendAdapter;
import config.AppConfig;
import state.AppState;

/**
 * Home screen: the categories and the trending stations from the radio server, with a search
 * action and the drawer toggle in its toolbar.
 */
public class RecentFragment extends Fragment {

    /**
     * Filled from the category endpoint; its items are Radio objects that carry a category.
     */
    public CategoryAdapter categoryAdapter;
    /**
     * Filled from the trending endpoint; only its items carry count.
     */
    public TrendAdapter trendAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);
        // The toolbar's search menu; any item in it opens ActivitySearch, since the item id is not
        // checked.
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), ActivitySearch.class));
                return true;
            }
        });

        RecyclerView categoryList = view.findViewById(R.id.recyclerViewCategory);
        // Two cells per row.
        categoryList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        categoryAdapter = new CategoryAdapter(getActivity(), new ArrayList<>());
        categoryList.setAdapter(categoryAdapter);
        // The category travels as a Radio: radio_id is the category id, radio_name its name.
        categoryAdapter.setClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Radio category, int i) {
                Intent intent = new Intent(getActivity(), ActivityCategoryDetails.class);
                // Radio is Serializable, so the whole object travels in the intent under
                // "key.EXTRA_OBJC".
                intent.putExtra("key.EXTRA_OBJC", category);
                startActivity(intent);
            }
        });

        RecyclerView trendList = view.findViewById(R.id.recyclerViewTrending);
        trendList.setLayoutManager(new LinearLayoutManager(getActivity()));
        trendAdapter = new TrendAdapter(getActivity(), trendList, new ArrayList<>());
        trendList.setAdapter(trendAdapter);
        trendAdapter.setPrimaryListener(new TrendAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Radio radio, int i) {
                ActivityCategoryDetails.postRadioPlay(radio.radio_id);
                // The station name is recorded before the service is configured and playback is
                // requested.
                AppState.stationName = radio.radio_name;
                RadioPlayerService.configure(getActivity(), radio, 1);
                ((MainActivity) getActivity()).togglePlayback(true);
            }
        });
        // This popup has no onRemoved hook, so removing a favourite here leaves the trending list
        // unchanged.
        trendAdapter.setSecondaryListener(new RadioPopup(getActivity()));

        // The two requests are independent, and either may finish first.
        fetchCategories();
        fetchTrending();
    }

    private void fetchCategories() {
        String url = AppConfig.baseUrl + "index.php/endpoint/category/getall/?X-API-KEY=" + "YOUR_API_KEY";
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            ArrayList<Radio> categories = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject catObj = jsonArray.getJSONObject(i);
                                // Categories fill only id, name and image_url, while category_name
                                // and radio_url stay empty:
                                // {"id":"4","name":"News","image_url":"x"} becomes Radio("4",
                                // "News", "", "x", "").
                                categories.add(new Radio(catObj.getString("id"), catObj.getString("name"), "", catObj.getString("image_url"), ""));
                            }
                            // Set only after the whole array parsed, so one bad object leaves the
                            // grid as it was.
                            categoryAdapter.setItems(categories);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logged under the tag "VVV"; the grid stays as it was.
                        VolleyLog.d("VVV", "Error: " + error.getMessage());
                    }
                });
        MyApplication.getRequestQueue().add(req);
    }

    private void fetchTrending() {
        // Trending stations come back in the server's order; the client does not sort them.
        String url = AppConfig.baseUrl + "index.php/endpoint/radio/trending/?X-API-KEY=" + "YOUR_API_KEY";
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            ArrayList<Radio> trending = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject radObj = jsonArray.getJSONObject(i);
                                Radio radio = new Radio(radObj.getString("id"), radObj.getString("name"), radObj.getString("category_name"),
                                        radObj.getString("image_url"), radObj.getString("radio_url"));
                                // count stays a string as sent; it is set only on trending rows,
                                // and elsewhere it keeps its empty default.
                                radio.count = radObj.getString("count");
                                trending.add(radio);
                            }
                            // As with categories, a JSONException in any object skips this call
                            // and leaves the list unchanged.
                            trendAdapter.setItems(trending);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("VVV", "Error: " + error.getMessage());
                    }
                });
        MyApplication.getRequestQueue().add(req);
    }
}
