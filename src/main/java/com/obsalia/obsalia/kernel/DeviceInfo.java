/*
 * Holds one process-wide DeviceInfo that records the longer side of the screen in pixels, read
 * from a Display passed to initWith. Until initWith runs, getScreenWidthPxInLandscape returns 0.
 * The first call stores a value, and later calls return early, so a rotated or different display
 * does not change it. On API 13 and above the size comes from Display.getSize, and below that from
 * the deprecated getWidth and getHeight. Any exception stores a fallback of 600.
 */
package com.obsalia.obsalia.kernel;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;

/*
 * Info about the current Android device.
* */
public final class DeviceInfo {

/* Attributes */

    static private final int DEF_MAX_SCREEN_SIDE_PX = 600;

/* Construction */

    @NonNull
    static public DeviceInfo getInstance() {
        return instance;
    }

    private DeviceInfo() {
        maxScreenSidePx = 0;
    }

    public void initWith(@NonNull final Display display) {
        initScreenSize(display);
    }

/* Screen dimensions methods */

    /*
     * Max screen side is returned. Actually it equals the width in the landscape.
     */
    public int getScreenWidthPxInLandscape() {
        return maxScreenSidePx;
    }

    private void initScreenSize(@NonNull final Display display) {
        // Zero means not yet measured. Once a value, including the fallback, is stored, every
        // later call does nothing.
        if (maxScreenSidePx != 0)
            return;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
                initScreenSize_API_13_plus(display);
            else
                initScreenSize_API_Till_12(display);
        } catch (final Exception ex) {
            maxScreenSidePx = DEF_MAX_SCREEN_SIDE_PX;
        }
    }

    @SuppressWarnings("deprecation")
    private void initScreenSize_API_Till_12(@NonNull final Display display) {
        final int w = display.getWidth();
        final int h = display.getHeight();
        maxScreenSidePx = Math.max(w, h);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void initScreenSize_API_13_plus(@NonNull final Display display) {
        final Point size = new Point();
        display.getSize(size);
        maxScreenSidePx = Math.max(size.x, size.y);
    }

/* Internal data */

    static final private DeviceInfo instance = new DeviceInfo();   // Static variable reference of single_instance of type Singleton
    private int maxScreenSidePx;
}
