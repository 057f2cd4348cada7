/*
 * Reads the system-wide configuration rather than an activity's. A smallest width of 600dp or more
 * counts as a tablet.
 */
package com.athena.utility;

import android.content.res.Resources;

/**
 * Screen facts read from the system configuration.
 */
public class Utility {
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidthDp() {
        return Resources.getSystem().getConfiguration().screenWidthDp;
    }
}
