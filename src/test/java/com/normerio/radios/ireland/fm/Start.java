package com.normerio.radios.ireland.fm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches the splash, lets the clock pass its delay and prints what the
 * landing screen shows. -Dtap="text" taps the list row with that text first, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host host = new Host();
        host.launch(ActivitySplash.class);
        host.run(8000);
        String tap = System.getProperty("tap");
        if (tap != null) {
            host.row(tap).performClick();
            host.run(5000);
        }
        print(host.top().getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            System.out.println("[" + ((Toolbar) view).getTitle() + "]");
        } else if (view instanceof RecyclerView) {
            for (View row : Host.rows(view, new java.util.ArrayList<>())) {
                System.out.println("  - " + Host.text(row).trim());
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
