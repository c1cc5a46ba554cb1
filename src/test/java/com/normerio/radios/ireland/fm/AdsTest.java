/*
 * Checks how the app's ads reach the screen under Robolectric: the banner on the main and category
 * screens, native ad rows in the three list adapters, the interstitial the splash shows before
 * MainActivity, the app-open ad shown when the app comes back to the foreground, and a play
 * retried once consent completes. Each test builds its own Host, whose constructor resets the
 * app's static fields. An ad is recognised by its rendered text "Ad". AdRequest.failLoads makes
 * loads fail, and Host sets it back to false.
 */
package com.normerio.radios.ireland.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.ActivitySplash;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.activities.MyApplication;
import com.normerio.radios.ireland.fm.models.Radio;

import app.radio.list.CategoryAdapter;
import app.radio.list.RadioAdapter;
import app.radio.list.TrendAdapter;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts from a freshly
     * reset Host.
     */
    private final Host host = new Host();

    @After
    public void leaveQuickMode() {
        // quickMode is static and would otherwise carry into later tests in the same JVM.
        MyApplication.quickMode = false;
    }

    /**
     * ProcessLifecycleOwner is one per process, but the test JVM keeps it from test to test: start
     * its counts afresh and keep only this application's observer, as a new process would.
     */
    @SuppressWarnings("unchecked")
    private static void newProcessLifecycle() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        // The counters go to 0 and the two Sent flags to true, the values a fresh owner starts
        // with, so the next activity start counts as the process coming to the foreground.
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, name.endsWith("Sent") ? (Object) true : (Object) 0);
        }
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field field = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        field.setAccessible(true);
        SafeIterableMap<LifecycleObserver, ?> observers = (SafeIterableMap<LifecycleObserver, ?>) field.get(registry);
        // The newest entry is taken to be the observer that the current application registered;
        // older ones belong to applications of earlier tests.
        LifecycleObserver newest = observers.newest().getKey();
        // SafeIterableMap allows removal while it is being iterated, so observers can be dropped
        // inside this loop.
        for (Map.Entry<LifecycleObserver, ?> observer : observers) {
            if (observer.getKey() != newest) {
                registry.removeObserver(observer.getKey());
            }
        }
    }

    private static String shown(Dialog dialog) {
        // Host.text adds a space after each TextView, so the text is trimmed before it is
        // compared.
        return Host.text(dialog.getWindow().getDecorView()).trim();
    }

    @Test
    public void theBannerShowsOnTheMainAndCategoryScreensAndIsHiddenWhenNoAdLoads() {
        ActivityCategoryDetails screen = host.openCategory("1", "Local");
        // The MainActivity that openCategory launched stays at the bottom of the stack, under the
        // category screen.
        for (Activity activity : new Activity[] {host.stack.get(0).get(), screen}) {
            View banner = activity.findViewById(R.id.ad_view_container);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Host.text returns "" for views that are not visible, so this also proves that the ad
            // view inside the container is shown.
            assertEquals("Ad", Host.text(banner).trim());
        }

        AdRequest.failLoads = true;
        // The flag is set before a new MainActivity is launched, so that screen's banner load
        // fails and its container is gone.
        assertEquals(View.GONE, host.launch(MainActivity.class).findViewById(R.id.ad_view_container).getVisibility());
    }

    /** Two ad rows are made, then the first is bound: its ad shows in it. */
    private void assertTheAdFillsItsOwnRow(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, ViewGroup list) {
        // Both rows are created before the first is bound, so binding the first must fill that row
        // and not the one created last.
        RecyclerView.ViewHolder first = adapter.createViewHolder(list, 0);
        adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(first, 0);
        // Lets the ad's load callbacks run on the main looper before the row's text is read.
        host.run(100);
        assertEquals("Ad", Host.text(first.itemView).trim());
    }

    @Test
    public void eachNativeAdRowOfEachListShowsItsOwnAd() {
        MainActivity main = host.launch(MainActivity.class);
        // A one-item list, with view type 0 asked for at position 0; CategoryTest finds type 0 at
        // the ad position.
        ArrayList<Radio> adSlot = new ArrayList<>(Collections.singletonList(new Radio()));
        // The trending list serves only as the parent that the rows are inflated into.
        ViewGroup list = main.findViewById(R.id.recyclerViewTrending);
        assertTheAdFillsItsOwnRow(new RadioAdapter(main, null, adSlot), list);
        assertTheAdFillsItsOwnRow(new TrendAdapter(main, null, adSlot), list);
        assertTheAdFillsItsOwnRow(new CategoryAdapter(main, adSlot), list);
    }

    @Test
    public void theSplashOpensMainAtOnceWithNoInterstitialAndAfterTheLoadedOneIsDismissed() {
        MyApplication.quickMode = true; // the splash then always asks AdManager for the ad
        AdRequest.failLoads = true;
        host.launch(ActivitySplash.class);
        // 4.6 seconds of clock let the splash run its course and open MainActivity.
        host.run(4600);
        MainActivity first = host.top();
        // When the load fails, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());

        AdRequest.failLoads = false;
        host.launch(ActivitySplash.class);
        host.run(4600);
        assertNotSame(first, host.top());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Ad", shown(ShadowDialog.getLatestDialog()));
        // The ad's dialog held "Ad" and is no longer showing, while a second MainActivity is on
        // top.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAppOpenAdShowsWhenTheAppComesBackAndItsDismissalLoadsTheNext() throws Exception {
        // Without this, the owner's counts from earlier tests would hide the stop and return
        // below.
        newProcessLifecycle();
        MainActivity activity = host.launch(MainActivity.class);
        ActivityController<? extends Activity> main = host.stack.get(0);
        // A second round passes only if dismissing the first ad loaded another.
        for (int i = 0; i < 2; i++) {
            int shown = ShadowDialog.getShownDialogs().size();
            // Stopping the only activity brings the process's started count to 0;
            // ProcessLifecycleOwner sends its stop event only after a delay, which the 1000 ms run
            // lets pass.
            main.pause().stop();
            host.run(1000);
            main.restart().resume();
            host.run(100);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals("Ad", shown(ShadowDialog.getLatestDialog()));
            // The dialog's context wraps the returning MainActivity, so the ad is shown over that
            // screen.
            assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void theConsentCompletionRetriesAPlayLeftPendingByAPlayerError() {
        host.openCategory("2", "National");
        // Playing "Silent Bay FM" fails, and the player toasts the error below.
        host.row("Silent Bay FM").performClick();
        String error = "Error in Player url Make sure url is working properly...";
        assertTrue(host.runUntil(10000, () -> error.equals(ShadowToast.getTextOfLatestToast())));
        // The toast count is taken only after a further second, so a later rise can come only from
        // what the resume starts.
        host.run(1000);
        int toasts = ShadowToast.shownToastCount();
        // Pausing and resuming the top screen leads to the consent completion, which retries the
        // pending play; the retry fails the same way and toasts the same error.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertTrue(host.runUntil(10000, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
