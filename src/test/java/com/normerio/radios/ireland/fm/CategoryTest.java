/*
 * Checks ActivityCategoryDetails: a category's stations listed with an ad row, the up arrow back
 * to MainActivity, the search filter, pull-to-refresh, and the empty and failed states with their
 * retry. The stations come from RadioServer, which Host starts; one test stops and restarts it to
 * force a connection failure. The list is read through the RadioAdapter of R.id.recyclerView on
 * the top screen.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.MainActivity;

import app.radio.list.RadioAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private final Host host = new Host();

    private RadioAdapter adapter() {
        // host.view searches the top screen, so this returns the category screen's adapter only
        // while that screen is on top.
        return (RadioAdapter) ((RecyclerView) host.view(R.id.recyclerView)).getAdapter();
    }

    /** What the SwipeRefreshLayout calls when the user pulls the list down. */
    private void pullToRefresh() throws Exception {
        // mListener is private, so it is read by reflection and called the way a finished pull
        // would call it, with no drag or animation.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.view(R.id.swipe_refresh_layout))).onRefresh();
    }

    @Test
    public void aCategoryListsItsStationsWithAnAdRowBeforeTheThirteenthAndTheUpArrowGoesBack() {
        ActivityCategoryDetails screen = host.openCategory("1", "Local");
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals("Local", toolbar.getTitle().toString());
        // row throws AssertionError unless a laid-out row shows the text, so this checks that the
        // list was drawn with the station.
        host.row("Bogcotton FM");
        // Sixteen items: the ad row, of view type 0, sits at index 12, between the twelfth station
        // at index 11 and the thirteenth at index 13.
        assertEquals(16, adapter().getItemCount());
        assertEquals(0, adapter().getItemViewType(12));
        assertEquals("Stonewall Radio", adapter().items.get(11).radio_name);
        assertEquals("Tidewater FM", adapter().items.get(13).radio_name);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to bring the ad row into view.
        list.scrollToPosition(15);
        host.run(100);
        assertEquals("Ad", Host.text(list.findViewHolderForAdapterPosition(12).itemView).trim());

        // The up arrow is the toolbar's ImageButton child, so clicking every ImageButton reaches
        // it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        host.run(100);
        assertTrue(screen.isDestroyed());
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host.app), "mReceivers");
        // No local receiver whose class is nested in ActivityCategoryDetails remains, so the
        // screen unregistered what it registered before it was destroyed.
        assertFalse(receivers.keySet().stream().anyMatch(r -> r.getClass().getEnclosingClass() == ActivityCategoryDetails.class));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theSearchFilterNarrowsTheListAndPullToRefreshReloadsIt() throws Exception {
        host.openCategory("1", "Local");
        MenuItem search = ((Toolbar) host.view(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("fm", false);
        host.run(100);
        // "fm" leaves four of the sixteen items.
        assertEquals(4, adapter().getItemCount());
        host.row("Tidewater FM");
        // A loading row, added at the end, is laid out empty.
        ((SearchView) search.getActionView()).setQuery("tide", false);
        // After "tide" only Tidewater FM is left at position 0, so the loading row lands at
        // position 1.
        adapter().addLoadingItem();
        host.run(100);
        assertEquals("", Host.text(((RecyclerView) host.view(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView).trim());
        ((SearchView) search.getActionView()).setQuery("", false);
        // The empty query brings back all sixteen items, ad row included, before any clock passes.
        assertEquals(16, adapter().getItemCount());

        pullToRefresh();
        // A refresh empties the list at once; after a second it is reloaded and the refresh
        // indicator is off.
        assertEquals(0, adapter().getItemCount());
        host.run(1000);
        assertEquals(16, adapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) host.view(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void anEmptyCategoryShowsNoItemAndADownServerItsErrorWithRetry() throws Exception {
        host.openCategory("3", "Student");
        // Category 3 has no stations, so the no-item layout replaces the list.
        assertEquals(View.VISIBLE, host.view(R.id.lyt_no_item).getVisibility());
        assertEquals(View.GONE, host.view(R.id.recyclerView).getVisibility());

        // With the server stopped, the reload fails with a ConnectException, which is toasted and
        // shown in the failed layout in place of the no-item layout.
        RadioServer.stop();
        pullToRefresh();
        assertTrue(host.runUntil(3000, () -> host.view(R.id.lyt_failed).getVisibility() == View.VISIBLE));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertFalse(((SwipeRefreshLayout) host.view(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(View.GONE, host.view(R.id.lyt_no_item).getVisibility());

        RadioServer.start();
        // After the restart, the retry button reloads the category; it is still empty, so the
        // no-item layout comes back and the failed layout goes.
        host.view(R.id.failed_retry).performClick();
        assertTrue(host.runUntil(3000, () -> host.view(R.id.lyt_no_item).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, host.view(R.id.lyt_failed).getVisibility());
    }
}
