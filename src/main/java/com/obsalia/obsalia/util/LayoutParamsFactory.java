/*
 * Creates layout parameters that fill the parent in width and height; each call returns a new
 * object, so one view's changes don't reach another.
 */
package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

@UiThread
public class LayoutParamsFactory {
    @NonNull
    public static ViewGroup.LayoutParams createMatchParent() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
