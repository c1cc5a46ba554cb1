package com.normerio.radios.ireland.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.AppOpenManager;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.models.Radio;
import com.normerio.radios.ireland.fm.services.RadioPlayerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import ads.AdManager;
import radioserver.RadioServer;
import util.ServiceState;

/**
 * Plays Android's part for the app under Robolectric, for the start and the tests: starts the
 * radio server stand-in, runs the activities and the service that the app starts, hands the
 * service's binder to bindService callers, goes back through the activity stack, and lets the
 * clock pass.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every activity intent that the app started, its own and others (store, share, home). */
    public final List<Intent> started = new ArrayList<>();
    public final ServiceController<RadioPlayerService> service;

    public Host() {
        RadioServer.start();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Fields that the app keeps static outlive an application; a new process starts without them.
        ServiceState.bound = false;
        MainActivity.isPlaying = false;
        RadioPlayerService.instance = null;
        RadioPlayerService.currentRadio = new Radio();
        AdRequest.failLoads = false;
        AdManager.getInstance().interstitialAd = null;
        AppOpenManager.isShowingAd = false;
        // So is LocalBroadcastManager's instance, with the receivers of every earlier MainActivity.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Binding with BIND_AUTO_CREATE creates the service; its binder reaches every caller.
        service = Robolectric.buildService(RadioPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioPlayerService.class), service.get().onBind(null));
        // Unbinding, as on Android, tells the connection nothing.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        run(100);
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Opens the category screen over MainActivity, as a category tap on the home screen does. */
    public ActivityCategoryDetails openCategory(String id, String name) {
        Activity main = launch(MainActivity.class);
        main.startActivity(new Intent(main, ActivityCategoryDetails.class).putExtra("key.EXTRA_OBJC", new Radio(id, name, "", "", "")));
        run(1000);
        return top();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        return (T) stack.get(stack.size() - 1).get();
    }

    /** Lets the clock pass in steps, following what the app starts and finishes after each. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(5); // the server, Volley and the player work on their own threads
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs until the condition holds, for at most the given time on the clock. */
    public boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    public <T extends View> T view(int id) {
        return top().findViewById(id);
    }

    /** Whether the app broadcast the action since the broadcasts were last cleared. */
    public boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Launches the main screen and runs until its home lists, categories and trending, are filled. */
    public MainActivity home() {
        MainActivity main = launch(MainActivity.class);
        runUntil(5000, () -> ((RecyclerView) view(R.id.recyclerViewCategory)).getChildCount() > 0
                && ((RecyclerView) view(R.id.recyclerViewTrending)).getChildCount() > 0);
        return main;
    }

    /** Taps the view and runs until the app broadcasts PLAYING_RADIO. */
    public boolean tapToPlay(View view) {
        shadowOf(app).clearBroadcastIntents();
        view.performClick();
        return runUntil(5000, () -> sent("PLAYING_RADIO"));
    }

    /** The list row, of any list on the top screen, that shows the text. */
    public View row(String text) {
        for (View row : rows(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (text(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    public static List<View> rows(View view, List<View> rows) {
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                rows.add(((RecyclerView) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
        return rows;
    }

    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private void follow() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            try {
                ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (below != null) {
                    below.pause().stop();
                }
                stack.add(Robolectric.buildActivity(
                        Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                boolean top = i == stack.size() - 1;
                if (top) {
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }
}
