package com.brirenex.lgumithatalahatuofln;

import android.content.Context;
import android.content.res.Configuration;

final class ScreenUtils {

    private ScreenUtils() {
    }

    /** A screen whose smallest width is 600 dp or more. */
    static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /** The screen's width in pixels. */
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
