/*
 * Decides tablet layout from the isTablet string resource: "yes" or "y" in any letter case means
 * true, any other value false.
 */
package com.obsalia.obsalia.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obsalia.obsalia.R;

public class AppUtil {

    public static boolean isTablet(@NonNull final Context context) {

        final String isTabletConfig = context.getResources().getString(R.string.isTablet);
        return isTabletConfig.equalsIgnoreCase("yes") || isTabletConfig.equalsIgnoreCase("y");
    }
}
