/*
 * Robolectric tests of ActivitySplash. After 4000 the splash is still on top, and by 5000
 * MainActivity has replaced it and the splash is destroyed. Pressing back before the delay leaves
 * Host's stack empty and host.started empty, even after 6000.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.normerio.radios.ireland.fm.activities.ActivitySplash;
import com.normerio.radios.ireland.fm.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsItsProgressThenOpensMainAfterTheDelay() {
        Host host = new Host();
        ActivitySplash splash = host.launch(ActivitySplash.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        host.run(4000);
        assertSame(splash, host.top());
        host.run(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(splash.isDestroyed());
    }

    @Test
    public void backOnTheSplashLeavesWithNothingStarted() {
        Host host = new Host();
        host.launch(ActivitySplash.class).onBackPressed();
        host.run(6000);
        assertTrue(host.stack.isEmpty());
        assertTrue(host.started.isEmpty());
    }
}
