/*
 * Robolectric tests of station playback: tapping a row, the bar's play and pause buttons, the
 * notification's Pause, Playing and Stop actions, the Wi-Fi lock across a change of station, a
 * favourite with no image, and a stream that fails. Each test uses Host to open a screen and tap
 * rows. It then checks the notification with id 1, which of the bar's views is visible, and the
 * service's isPlaying. playUntilReady and tapNotificationButton hold the waiting and broadcast
 * steps that several tests repeat. playUntilReady clears the recorded broadcasts before it waits,
 * so only a PLAYING_RADIO sent after that clear counts.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import data.FavoriteDao;
import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Host host = new Host();

    private Notification notification() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The test stream is short and, played here, ends at once; the service then shows it paused. */
    private void playUntilReady() {
        shadowOf(host.app).clearBroadcastIntents();
        assertTrue(host.runUntil(5000, () -> host.sent("PLAYING_RADIO")));
    }

    /** What the notification's button sends (the system keeps a copy of each button's intent). */
    private void tapNotificationButton(String action) {
        // Sending the action straight to NotificationRadioReceiver by class gives the same
        // broadcast as the button without tapping the notification. host.run(100) then lets the
        // receiver and the service react before the caller checks their state.
        host.app.sendBroadcast(new Intent(action).setClass(host.app, RadioPlayerService.NotificationRadioReceiver.class));
        host.run(100);
    }

    @Test
    public void tappingAStationPlaysItsStreamAndReportsThePlay() {
        ActivityCategoryDetails screen = host.openCategory("1", "Local");
        host.row("Curlew Coast Radio").performClick();
        playUntilReady();
        assertEquals("Curlew Coast Radio", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_bar).getVisibility());
        assertEquals("Curlew Coast Radio", ((TextView) screen.findViewById(R.id.main_bar_station)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_pause).getVisibility());
        // The condition is plays("102") == 1, so it holds only while exactly one play report has
        // arrived; a doubled report would keep it from ever holding.
        assertTrue(host.runUntil(2000, () -> RadioServer.plays("102") == 1));
    }

    @Test
    public void theBarAndTheNotificationPauseResumeAndStop() {
        ActivityCategoryDetails screen = host.openCategory("1", "Local");
        host.row("Bogcotton FM").performClick();
        playUntilReady();

        RadioPlayerService service = RadioPlayerService.getInstance();
        // The bar's pause must take effect in the service: once isPlaying is false, the
        // notification text must read Paused and the bar must offer play instead.
        screen.findViewById(R.id.main_pause).performClick();
        assertTrue(host.runUntil(1000, () -> !service.isPlaying()));
        assertEquals("Paused", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_play).getVisibility());

        screen.findViewById(R.id.main_play).performClick();
        playUntilReady();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_pause).getVisibility());

        tapNotificationButton("Pause");
        assertFalse(service.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_play).getVisibility());

        // Cleared so that the PLAYING_RADIO check after the notification's Playing action cannot
        // be met by the earlier play.
        shadowOf(host.app).clearBroadcastIntents();
        tapNotificationButton("Playing");
        assertTrue(service.isPlaying());
        assertTrue(host.sent("PLAYING_RADIO"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_pause).getVisibility());

        tapNotificationButton("Stop");
        // Stop must remove notification 1, so getNotification returns null, and RadioPlayerService
        // must be the next service recorded as stopped.
        assertNull(notification());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_play).getVisibility());
        assertEquals(RadioPlayerService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anotherStationTakesTheWifiLockOverAndAStopWhilePausedReleasesIt() {
        host.openCategory("1", "Local");
        assertTrue(host.tapToPlay(host.row("Bogcotton FM")));
        RadioPlayerService service = RadioPlayerService.getInstance();
        // The first station's lock object is kept because, after the switch, service.wifiLock may
        // refer to another lock; the first one must no longer be held.
        WifiManager.WifiLock first = service.wifiLock;
        assertTrue(host.tapToPlay(host.row("Curlew Coast Radio")));
        assertFalse(first.isHeld());

        // Pause comes before Stop to check that the lock is released even when playback had
        // already halted.
        tapNotificationButton("Pause");
        tapNotificationButton("Stop");
        assertFalse(service.wifiLock.isHeld());
        assertNull(notification());
    }

    @Test
    public void aFavouriteSavedWithNoImagePlays() {
        // The fourth argument is empty, which is the no-image case the test name describes.
        new FavoriteDao(host.app).insert(new Radio("201", "Emerald Talk", "National", "", AppConfig.serverUrl + "/stream/201.wav"));
        MainActivity main = host.home();
        // Opens the favourites list through the drawer menu item, as the user would; host.run lets
        // the saved row appear before it is tapped.
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
        host.run(100);
        assertTrue(host.tapToPlay(host.row("Emerald Talk")));
        assertTrue(RadioPlayerService.getInstance().isPlaying());
    }

    @Test
    public void aBrokenStreamShowsThePlayerErrorOnce() {
        host.openCategory("2", "National");
        // A working station is started first, so the broken one replaces a live stream. The error
        // toast must appear within 10000, and after another 500 shownToastCount must still be 1,
        // so the error is shown only once.
        assertTrue(host.tapToPlay(host.row("Four Provinces FM")));
        host.row("Silent Bay FM").performClick();
        assertTrue(host.runUntil(10000, () -> "Error in Player url Make sure url is working properly...".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(RadioPlayerService.getInstance().isPlaying());
        host.run(500);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
