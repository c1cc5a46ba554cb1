/*
 * Robolectric tests of how playback reacts to connectivity broadcasts and to phone call states.
 * Both tests open the "Local" category through Host, start a station by tapping its row, then
 * drive the shadowed ConnectivityManager or TelephonyManager. sentAfter clears the recorded
 * broadcasts before it runs an action, so a later check for a broadcast name can only pass on one
 * sent by that action. notification() reads the notification posted with id 1, which the tests use
 * to reach MainActivity and to read the status text. Each test then repeats its trigger after the
 * user has paused and checks that no PLAYING_RADIO broadcast follows.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.Player;
import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndCallsTest {

    /**
     * JUnit builds a new test instance for each test method, so this Host and whatever it records
     * start fresh in every test.
     */
    private final Host host = new Host();

    private Notification notification() {
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private void sentAfter(Runnable action, String broadcast) {
        // Clearing first matters: without it, a PLAYING_RADIO left from an earlier step would
        // satisfy the check before the action has had any effect.
        shadowOf(host.app).clearBroadcastIntents();
        action.run();
        assertTrue(host.runUntil(5000, () -> host.sent(broadcast)));
    }

    private void networkChanges(ConnectivityManager manager, NetworkInfo network) {
        // The shadow only changes what getActiveNetworkInfo returns, and null means no active
        // network. The CONNECTIVITY_ACTION broadcast on the next line is what lets receivers
        // notice, so both steps are needed.
        shadowOf(manager).setActiveNetworkInfo(network);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aLostNetworkIsToldAndItsReturnPreparesTheStationAgain() throws Exception {
        host.openCategory("1", "Local");
        sentAfter(() -> host.row("Bogcotton FM").performClick(), "PLAYING_RADIO");
        // The user opens the app from the notification: MainActivity, whose receiver hears the network.
        notification().contentIntent.send();
        host.run(1000);
        assertTrue(host.top() instanceof MainActivity);

        ConnectivityManager manager = host.app.getSystemService(ConnectivityManager.class);
        // Kept so that the same network can be restored after it has been taken away.
        NetworkInfo network = manager.getActiveNetworkInfo();
        networkChanges(manager, null);
        host.run(100);
        assertEquals("Internet connection lost", ShadowToast.getTextOfLatestToast());
        sentAfter(() -> networkChanges(manager, network), "PLAYING_RADIO");
        assertTrue(ShadowToast.showedToast("Internet connection Available"));

        // A station the user paused stays paused when the network goes and comes back.
        host.app.sendBroadcast(new Intent("Pause").setClass(host.app, RadioPlayerService.NotificationRadioReceiver.class));
        networkChanges(manager, null);
        host.run(100);
        // Cleared after the loss and before the return, so a PLAYING_RADIO sent on the return
        // itself would be the only one recorded.
        shadowOf(host.app).clearBroadcastIntents();
        networkChanges(manager, network);
        host.run(500);
        assertFalse(host.sent("PLAYING_RADIO"));
    }

    @Test
    public void aCallPausesPlaybackAndItsEndResumesOnlyWhatTheCallPaused() {
        ActivityCategoryDetails screen = host.openCategory("1", "Local");
        sentAfter(() -> host.row("Bogcotton FM").performClick(), "PLAYING_RADIO");
        RadioPlayerService service = RadioPlayerService.getInstance();
        ShadowTelephonyManager phone = shadowOf(service.telephonyManager);
        // The call is simulated only after the player has reached Player.STATE_ENDED within the
        // limit, so the pause and resume below act on a player whose start has already finished.
        assertTrue(host.runUntil(3000, () -> RadioPlayerService.player.getPlaybackState() == Player.STATE_ENDED));

        sentAfter(() -> phone.setCallState(TelephonyManager.CALL_STATE_RINGING), "PAUSED_RADIO");
        assertFalse(service.isPlaying());
        sentAfter(() -> phone.setCallState(TelephonyManager.CALL_STATE_IDLE), "PLAYING_RADIO");
        assertTrue(service.isPlaying());
        assertEquals("Playing", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Here the user pauses first, so the RINGING then IDLE pair must leave the station paused:
        // resuming on IDLE applies only to a pause that the call caused.
        screen.findViewById(R.id.main_pause).performClick();
        assertTrue(host.runUntil(1000, () -> !service.isPlaying()));
        shadowOf(host.app).clearBroadcastIntents();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.run(500);
        assertFalse(service.isPlaying());
        assertFalse(host.sent("PLAYING_RADIO"));
    }
}
