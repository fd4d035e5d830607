package com.draberio.darkmode.fb;

import android.graphics.Color;

/**
 * Holds the default colors, which a reset stores.
 */
public class MainActivity {
    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor(BuildConfig.BACKGROUND_COLOR);
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor(BuildConfig.TEXT_COLOR);
}
