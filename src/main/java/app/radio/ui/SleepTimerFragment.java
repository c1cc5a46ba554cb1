/*
 * Lets the user arm a 15, 30 or 60 minute sleep timer or cancel it, and shows which is set. The
 * timer is one delayed task posted on a main-looper Handler, and both live in static fields, so
 * they outlast this fragment's view. start always calls cancel first, so at most one task is
 * pending. cancel and the task itself both set minutes back to 0, and the status line is redrawn
 * from minutes when the view is created and after every start or cancel.
 */
package app.radio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.activities.MainActivity;

/**
 * Sleep timer: after the chosen minutes it sends the local broadcast "PlayPauseState", which
 * makes the open screen pause playback and hide the player bar.
 */
public class SleepTimerFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so a timer keeps running, and can still be cancelled, after this view is gone.
     */
    public static Handler handler;
    /**
     * The pending task; removeCallbacks in cancel finds it only through this same instance.
     */
    public static Runnable sleepTask;
    /** The minutes the running timer was set for, 0 when off. */
    public static int minutes;

    /**
     * Bound in onViewCreated before the first showStatus call, which writes through it.
     */
    public TextView statusView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleep_timer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        statusView = view.findViewById(R.id.timer_status);
        view.findViewById(R.id.timer_15).setOnClickListener(this);
        view.findViewById(R.id.timer_30).setOnClickListener(this);
        view.findViewById(R.id.timer_60).setOnClickListener(this);
        view.findViewById(R.id.timer_cancel).setOnClickListener(this);
        showStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timer_15:
                start(15);
                break;
            case R.id.timer_30:
                start(30);
                break;
            case R.id.timer_60:
                start(60);
                break;
            case R.id.timer_cancel:
                cancel();
                break;
        }
    }

    /**
     * Replaces any running timer. The task holds only the application context.
     */
    public void start(int m) {
        // Runs before handler and sleepTask are replaced, while both still point at the old timer;
        // in the other order the old task could no longer be removed and would still fire.
        cancel();
        // Read now, while the fragment is attached, because the task may run long after it has
        // left.
        final Context appContext = getActivity().getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        sleepTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before the broadcast, so a status redraw after firing reads off.
                minutes = 0;
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("PlayPauseState"));
            }
        };
        // The delay is in milliseconds: 30 gives 30 * 60 * 1000L = 1,800,000 ms, and the L makes
        // the product a long.
        handler.postDelayed(sleepTask, m * 60 * 1000L);
        // Set after posting and before showStatus, so the status shows the new minutes.
        minutes = m;
        showStatus();
    }

    public void cancel() {
        // handler stays null until the first start in this process, so a cancel before then only
        // resets minutes and the status.
        if (handler != null) {
            handler.removeCallbacks(sleepTask);
        }
        minutes = 0;
        showStatus();
    }

    public void showStatus() {
        if (minutes == 0) {
            statusView.setText(R.string.sleep_timer_off);
        } else {
            // minutes fills the format argument of the sleep_timer_set string.
            statusView.setText(getString(R.string.sleep_timer_set, minutes));
        }
    }
}
