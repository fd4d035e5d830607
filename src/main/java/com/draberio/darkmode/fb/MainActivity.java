package com.draberio.darkmode.fb;

import android.graphics.Color;

/**
 * Holds the default colors, which the main screen uses until colors are stored. A reset stores the
 * background and text ones.
 */
public class MainActivity {
    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor(BuildConfig.BACKGROUND_COLOR);
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor(BuildConfig.TEXT_COLOR);
    public static final int DEFAULT_SPECIAL_TEXT_COLOR = Color.parseColor(BuildConfig.SPECIAL_TEXT_COLOR);
}
