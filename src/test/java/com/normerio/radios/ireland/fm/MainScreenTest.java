/*
 * Checks MainActivity: the home lists and the play count sent when a trending station plays, a
 * recreated screen that plays and pauses, the trending filter, opening a category and the search
 * screen, the rate entry and a link extra, and the order in which back closes the drawer, pops the
 * timer and asks before leaving. Host launches the screens, follows what they start and records
 * each started intent in host.started. Dialogs are reached through ShadowDialog.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.ActivitySearch;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import app.radio.list.TrendAdapter;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Host host = new Host();

    private Intent lastStarted() {
        // The last intent the app started, including ones meant for other apps.
        return host.started.get(host.started.size() - 1);
    }

    private void tapDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the clock run so that what the button's handler starts or finishes is followed.
        host.run(100);
    }

    /** Robolectric draws no frames by itself, and the drawer slides only as it is drawn. */
    private void drawFrames(MainActivity main) {
        // Twenty 50 ms steps give a second of clock, with a draw after each step; the 10 by 10
        // bitmap only gives the draw a target.
        for (int i = 0; i < 20; i++) {
            host.run(50);
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void homeListsCategoriesAndTrendingWithTheirPlayCounts() {
        MainActivity main = host.home();
        // Host.text puts a space after each TextView, so runs of whitespace are collapsed before
        // comparing.
        assertEquals("Local National Student", Host.text(main.findViewById(R.id.recyclerViewCategory)).replaceAll("\\s+", " ").trim());

        View first = ((RecyclerView) main.findViewById(R.id.recyclerViewTrending)).getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.row_label)).getText().toString();
        // The count is read before the tap; playing the station must raise the server's count for
        // it to count + 1 within two seconds.
        int count = Integer.parseInt(((TextView) first.findViewById(R.id.txtCount)).getText().toString());
        assertTrue(host.tapToPlay(first));
        assertEquals(name, ((TextView) main.findViewById(R.id.main_bar_station)).getText().toString());
        String id = RadioPlayerService.getCurrentRadio().radio_id;
        assertTrue(host.runUntil(2000, () -> RadioServer.plays(id) == count + 1));
    }

    @Test
    public void aRecreatedMainScreenShowsAndPausesWhatItPlays() {
        host.home();
        // recreate replaces the bottom MainActivity with a new instance, which must load its lists
        // again and control playback itself.
        MainActivity main = (MainActivity) host.stack.get(0).recreate().get();
        assertTrue(host.runUntil(5000, () -> ((RecyclerView) main.findViewById(R.id.recyclerViewTrending)).getChildCount() > 0));
        View first = ((RecyclerView) main.findViewById(R.id.recyclerViewTrending)).getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.row_label)).getText().toString();
        assertTrue(host.tapToPlay(first));
        assertEquals(name, ((TextView) main.findViewById(R.id.main_bar_station)).getText().toString());
        main.findViewById(R.id.main_pause).performClick();
        // The pause button stops the service's player within three seconds.
        assertTrue(host.runUntil(3000, () -> !RadioPlayerService.getInstance().isPlaying()));
    }

    @Test
    public void theTrendingFilterKeepsTheStationsItWasBuiltWith() {
        TrendAdapter adapter = new TrendAdapter(host.app, null, new ArrayList<>(Arrays.asList(
                new Radio("101", "Bogcotton FM", "Local", "", ""), new Radio("201", "Emerald Talk", "National", "", ""))));
        // "talk" keeps Emerald Talk, so matching ignores case; the empty filter then restores both
        // stations the adapter was built with.
        adapter.filter("talk");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("");
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void aCategoryTapOpensItsStationsAndSearchOpensTheSearchScreen() {
        MainActivity main = host.home();
        host.row("National").performClick();
        host.run(100);
        ActivityCategoryDetails category = host.top();
        // The category travels in the "key.EXTRA_OBJC" extra as a Radio whose radio_id and
        // radio_name hold the category's id and name.
        Radio extra = (Radio) category.getIntent().getSerializableExtra("key.EXTRA_OBJC");
        assertEquals("2", extra.radio_id);
        assertEquals("National", extra.radio_name);

        category.onBackPressed();
        host.run(100);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        host.run(100);
        assertTrue(host.top() instanceof ActivitySearch);
    }

    @Test
    public void rateOpensTheStoreAndALinkExtraIsOpened() {
        MainActivity main = host.home();
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_rate, 0);
        host.run(100);
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        // The rate entry opens the store page of the app's own package.
        assertEquals("market://details?id=com.normerio.radios.ireland.fm", lastStarted().getDataString());

        // A "link" extra makes the launched MainActivity open that address.
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class).putExtra("link", "https://example.org/news"));
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals("https://example.org/news", lastStarted().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenPopsTheTimerThenAsksBeforeLeaving() {
        MainActivity main = host.home();
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_timer, 0);
        host.run(100);
        // The drawer opens without animation, over the timer shown by the drawer entry.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        host.run(100);

        main.onBackPressed();
        // The first back press starts closing the drawer, which finishes only as frames are drawn;
        // the timer is still shown.
        drawFrames(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNotNull(main.findViewById(R.id.timer_status));

        main.onBackPressed();
        host.run(100);
        // The second back press removes the timer and shows no dialog.
        assertNull(main.findViewById(R.id.timer_status));
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        // The third back press asks before leaving; the negative button sends the user to the home
        // screen.
        assertEquals(Intent.ACTION_MAIN, lastStarted().getAction());
        assertTrue(lastStarted().hasCategory(Intent.CATEGORY_HOME));

        int started = host.started.size();
        main.onBackPressed();
        tapDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        // The neutral button only closes the dialog: the screen stays and nothing is started.
        assertEquals(started, host.started.size());

        main.onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, so an exit of the JVM becomes a SecurityException; checkPermission
        // allows everything else, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            tapDialog(DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException e) {
            // After the exit is stopped, the clock runs so that the finishing screen is followed.
            host.run(100);
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // Leaving through the positive button finishes the screen and stops RadioPlayerService.
        assertEquals(RadioPlayerService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }
}
