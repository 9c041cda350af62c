/*
 * Heights of the platform's system bars in pixels, read from its dimension resources; 0 where the
 * platform has none.
 */
package com.syvonix.lib.applet.common.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
