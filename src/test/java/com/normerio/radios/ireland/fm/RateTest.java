/*
 * Robolectric tests of the two rate prompts MainActivity can show, one from AppRate and one from
 * RateThisApp, each driven by an install date and a launch count stored in its own
 * SharedPreferences file. Each test first seeds too few days with many launches and launches
 * MainActivity. It then seeds enough days with too few launches and restarts twice, expecting no
 * dialog after the first restart and only that library's dialog after the second. forgetAppRate
 * resets AppRate's static singleton by reflection before and after each test.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.normerio.radios.ireland.fm.activities.MainActivity;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Host host = new Host();

    /** AppRate keeps the context it was first given in a static field; a new process starts without it. */
    @Before
    @After
    public void forgetAppRate() throws Exception {
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so the object passed to set is null. Clearing it makes each test
        // build AppRate again from its own context.
        singleton.set(null, null);
    }

    private SharedPreferences.Editor prefs(String file, int daysAgo) {
        // The two files use different key names for the install date. The date is pushed back by
        // daysAgo days plus one minute, so whole-day arithmetic on the elapsed time gives at least
        // daysAgo; for example, 6 gives 6 days and 60000 ms.
        return host.app.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putLong(file.equals("RateThisApp") ? "install_date" : "android_rate_install_date",
                        System.currentTimeMillis() - daysAgo * DAY - 60000);
    }

    private static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing count, so one that was shown and then closed
            // does not match.
            if (dialog.isShowing() && Host.text(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The user leaves the app and comes back to it: MainActivity starts again. */
    private void startAgain() {
        ActivityController<? extends Activity> main = host.stack.get(0);
        // Runs the first activity on the stack back through stop and restart to resume, so
        // MainActivity's start code runs again on the same instance.
        main.pause().stop().restart().resume();
        host.run(100);
    }

    @Test
    public void appRateAsksOnceSixDaysAndTwelveLaunchesHavePassed() throws Exception {
        prefs("android_rate_pref_file", 5).putInt("android_rate_launch_times", 30).commit();
        host.launch(MainActivity.class);
        assertFalse(showing("Rate It Now"));

        prefs("android_rate_pref_file", 6).putInt("android_rate_launch_times", 10).commit();
        startAgain();
        assertFalse(showing("Rate It Now"));
        startAgain();
        assertTrue(showing("Rate It Now"));
        // Checking the other library's button text confirms that only one prompt appeared.
        assertFalse(showing("Rate now"));
    }

    @Test
    public void rateThisAppAsksOnceNineDaysAndThirtyFiveLaunchesHavePassed() {
        prefs("RateThisApp", 8).putInt("launch_times", 50).commit();
        host.launch(MainActivity.class);
        assertFalse(showing("Rate now"));

        prefs("RateThisApp", 9).putInt("launch_times", 33).commit();
        startAgain();
        assertFalse(showing("Rate now"));
        startAgain();
        assertTrue(showing("Rate now"));
        assertFalse(showing("Rate It Now"));
    }
}
