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
            for (View row : rows(host.top().getWindow().getDecorView(), new java.util.ArrayList<>())) {
                if (text(row).contains(tap)) {
                    row.performClick();
                    host.run(5000);
                    break;
                }
            }
        }
        print(host.top().getWindow().getDecorView(), "");
    }

    private static java.util.List<View> rows(View view, java.util.List<View> rows) {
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

    private static String text(View view) {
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

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            System.out.println(indent + "[" + ((Toolbar) view).getTitle() + "]");
        } else if (view instanceof RecyclerView) {
            for (View row : rows(view, new java.util.ArrayList<>())) {
                System.out.println(indent + "  - " + text(row).trim());
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
