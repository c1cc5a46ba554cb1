package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Part of the Google Mobile Ads stand-in, with no counterpart in the SDK: the placeholder every
 * stand-in ad shows, a solid coloured box with the word "Ad".
 */
public class AdBox {

    /** A box at least heightDp tall (0: as tall as its parent makes it). */
    public static TextView make(Context context, int heightDp) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setTextColor(Color.WHITE);
        box.setTypeface(Typeface.DEFAULT_BOLD);
        box.setBackgroundColor(0xFF546E7A);
        box.setGravity(Gravity.CENTER);
        box.setMinHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        return box;
    }
}
