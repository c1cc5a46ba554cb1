/*
 * Checks favourites from two sides: through the screens, by adding a station from a category
 * screen's row popup and then sharing, playing and removing it from the favourites list, and
 * directly through FavoriteDao on the application's storage. The first test drives a Host. The
 * second test builds no Host and calls the DAO alone, checking that stations are looked up and
 * deleted by their exact id.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.models.Radio;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import data.FavoriteDao;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Only the screen test sets it; the DAO test needs no screens.
     */
    private Host host;

    /** Opens the row's overflow and taps the popup's entry, returning the title it showed. */
    private String popup(String row, int item) {
        // The popup's listener is called directly, because Robolectric shows no popup that could
        // be tapped. The title is read before the click, because the favourite entry changes
        // between adding and removing.
        host.row(row).findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String title = popup.getMenu().findItem(item).getTitle().toString();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        host.run(100);
        return title;
    }

    @Test
    public void aFavouriteAddedOnTheCategoryScreenIsListedSharedPlayedAndRemoved() {
        host = new Host();
        MainActivity main = host.home();
        host.row("National").performClick();
        host.run(1000);
        // The "Add" title shows the station was not yet a favourite.
        assertEquals("Add to favourites", popup("Emerald Talk", R.id.menu_context_favorite));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        host.top().onBackPressed();
        host.run(100);

        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
        host.run(100);
        // no_favorite is hidden, so the favourites list has a row.
        assertEquals(View.GONE, main.findViewById(R.id.no_favorite).getVisibility());
        popup("Emerald Talk", R.id.menu_context_share);
        // Host keeps every started intent, including ones for other apps, so the share chooser's
        // intent is the last one.
        Intent share = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Emerald Talk\n\n"));

        // tapToPlay clears earlier broadcasts and waits for PLAYING_RADIO, after which the main
        // bar names the station.
        assertTrue(host.tapToPlay(host.row("Emerald Talk")));
        assertEquals("Emerald Talk", ((TextView) main.findViewById(R.id.main_bar_station)).getText().toString());

        assertEquals("Remove from favourites", popup("Emerald Talk", R.id.menu_context_favorite));
        // Removing the last favourite shows no_favorite, empties the list and leaves the table
        // empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_favorite).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount());
        assertTrue(new FavoriteDao(host.app).findAll().isEmpty());
    }

    @Test
    public void favouritesAreFoundAndDeletedByTheirIdAlone() {
        FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
        dao.insert(new Radio("201", "Emerald Talk", "National", "", ""));
        dao.insert(new Radio("101", "Bogcotton FM", "Local", "", ""));
        // The same id is stored a second time under another name.
        dao.insert(new Radio("201", "Emerald Talk (again)", "National", "", ""));
        // "2" is a prefix of "201" but finds nothing, so ids are compared whole.
        assertTrue(dao.findById("2").isEmpty());
        // An id holding quotes and an OR clause finds nothing, so it is matched as one literal
        // value.
        assertTrue(dao.findById("201' OR '1'='1").isEmpty());
        List<Radio> found = dao.findById("201");
        assertEquals(2, found.size());
        // Both rows for "201" are found, and the first is the one inserted first.
        assertEquals("Emerald Talk", found.get(0).radio_name);
        assertEquals("National", found.get(0).category_name);

        // A Radio holding only the id is enough to delete both rows that carry it.
        dao.delete(new Radio("201"));
        assertTrue(dao.findById("201").isEmpty());
        assertEquals("Bogcotton FM", dao.findAll().get(0).radio_name);
        assertEquals(1, dao.findAll().size());
    }
}
