/*
 * Holds helpers that adjust the window to the running Android version; setStatusBarColor paints
 * the status bar only where the platform lets an app set that colour.
 */
package com.obsalia.obsalia.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

public final class SDKUtil {

    /**
     * Colours the status bar from API 21 on; older systems keep their own.
     */
    public static void setStatusBarColor(@NonNull final Activity activity, @ColorRes final int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            // The window has to draw the system bar backgrounds and must not have a translucent
            // status bar, or the colour set below is not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }
}
