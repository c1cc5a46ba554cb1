package com.normerio.radios.ireland.fm.utilities;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The scrolling behaviour that the category screen sets on its app bar.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
}
