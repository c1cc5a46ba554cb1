/*
 * Robolectric tests of ActivitySearch. open launches MainActivity and then the search screen.
 * submit types a query into the toolbar's SearchView, lets time pass, and returns the labels of
 * the result rows in screen order. The tests compare those labels, check the empty-state view, and
 * check the bar after a result is tapped, including a stream that fails.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.activities.ActivitySearch;
import com.normerio.radios.ireland.fm.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * These fields are set in open rather than where they are declared, so each test must call
     * open before anything else.
     */
    private Host host;
    private ActivitySearch search;

    private void open() {
        host = new Host();
        host.launch(MainActivity.class);
        search = host.launch(ActivitySearch.class);
    }

    private List<String> submit(String query) {
        ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
        host.run(1000);
        List<String> names = new ArrayList<>();
        for (View row : Host.rows(search.findViewById(R.id.recyclerView), new ArrayList<>())) {
            names.add(((TextView) row.findViewById(R.id.row_label)).getText().toString());
        }
        return names;
    }

    @Test
    public void aSearchListsTheStationsWhoseNameHoldsTheQueryAndATapPlaysOne() {
        open();
        // The expected lists imply a match that ignores case: "UR" finds "ur" in Curlew, Furze and
        // Provinces, and "bay" later finds Bay.
        assertEquals(List.of("Curlew Coast Radio", "Yellow Furze Radio", "Four Provinces FM"), submit("UR"));

        // Reading the count before the tap makes the later check relative: exactly one more play
        // report for id 202, whatever was reported before.
        int plays = RadioServer.plays("202");
        assertTrue(host.tapToPlay(host.row("Four Provinces FM")));
        assertEquals("Four Provinces FM", ((TextView) search.findViewById(R.id.main_bar_station)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.main_pause).getVisibility());
        assertTrue(host.runUntil(2000, () -> RadioServer.plays("202") == plays + 1));
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyStateAndABrokenStreamFoundShowsTheError() {
        open();
        assertEquals(List.of(), submit("zzz"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.lyt_no_item).getVisibility());

        assertEquals(List.of("Silent Bay FM"), submit("bay"));
        // A later query that has results must hide the empty state shown by the previous one.
        assertEquals(View.GONE, search.findViewById(R.id.lyt_no_item).getVisibility());
        host.row("Silent Bay FM").performClick();
        assertTrue(host.runUntil(10000, () -> "Error in Player url Make sure url is working properly...".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, search.findViewById(R.id.main_play).getVisibility());
    }
}
