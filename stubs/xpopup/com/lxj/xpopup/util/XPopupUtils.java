// Replacement for XPopup 1.8.x XPopupUtils, written from the app's calls.
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the display height and the system navigation bar height in pixels.
 */
public class XPopupUtils {
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
