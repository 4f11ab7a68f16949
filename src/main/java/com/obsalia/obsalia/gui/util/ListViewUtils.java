package com.obsalia.obsalia.gui.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.widget.ListView;

public final class ListViewUtils {

    /**
     * Returns true when the list can scroll toward its top. Any exception thrown while checking
     * leaves the result false.
     */
    static public boolean canListViewScrollUp(@NonNull final ListView lv) {
        boolean rv = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // For ICS and above we can call canScrollVertically()!
                rv = ViewCompat.canScrollVertically(lv, -1);
            } else {
                // Pre-ICS we need to manually check the first visible item and the child view's top value
                // Make sure it's not the first item with a top of 0
                final int childCount = lv.getChildCount();
                final int itemCount = lv.getFirstVisiblePosition();
                final int paddingTop = lv.getPaddingTop();
                final int top = lv.getChildAt(0).getTop();
                final int minFirstPosition = lv.getHeaderViewsCount();
                // The list can scroll up when a non-header item is first visible or the first
                // child sits above the top padding.
                rv = childCount > 0 && (itemCount > minFirstPosition || top < paddingTop);

            }
        } catch (final Exception ex) {
            // ignore
        }
        return rv;
    }
}
