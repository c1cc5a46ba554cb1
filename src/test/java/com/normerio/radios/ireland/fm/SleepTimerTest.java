/*
 * Robolectric test of the sleep timer screen reached from the drawer. It plays the first trending
 * station, sets and cancels a 30-minute timer, then sets 15 minutes and moves the main looper's
 * clock forward to check that playback pauses only once that time has passed. passMinutes advances
 * the clock with idleFor, so delayed messages due in that span run, and then lets Host run
 * briefly.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private Host host;

    private void passMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        host.run(100);
    }

    private String status() {
        return ((TextView) host.view(R.id.timer_status)).getText().toString();
    }

    @Test
    public void theTimerPausesThePlayingStationWhenItsMinutesPassAndCancelStopsIt() {
        host = new Host();
        MainActivity main = host.home();
        assertTrue(host.tapToPlay(((RecyclerView) main.findViewById(R.id.recyclerViewTrending)).getChildAt(0)));
        RadioPlayerService service = RadioPlayerService.getInstance();

        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_timer, 0);
        host.run(100);
        assertEquals("Sleep timer: off", status());
        host.view(R.id.timer_30).performClick();
        assertEquals("Sleep timer: set for 30 minutes", status());
        host.view(R.id.timer_cancel).performClick();
        assertEquals("Sleep timer: off", status());
        // 31 minutes is past the cancelled 30, so a station still playing here shows that cancel
        // removed the pending pause.
        passMinutes(31);
        assertTrue(service.isPlaying());

        host.view(R.id.timer_15).performClick();
        // 14 minutes leaves playback on. Two more make 16, past the 15 set, so the pause must
        // follow.
        passMinutes(14);
        assertTrue(service.isPlaying());
        passMinutes(2);
        assertTrue(host.runUntil(1000, () -> !service.isPlaying()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_play).getVisibility());
    }
}
