/*
 * A single shared link movement method for TextViews that handles link taps as the base class does
 * but logs and swallows any exception thrown while handling a touch.
 */
package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SunLinkMovementMethod extends LinkMovementMethod {

    private static final SunLinkMovementMethod instance = new SunLinkMovementMethod();

    @NonNull
    public static SunLinkMovementMethod getInstance() {
        return instance;
    }

    private SunLinkMovementMethod() {}

    @Override
    public boolean onTouchEvent(@NonNull final TextView widget,
                                @NonNull final Spannable buffer,
                                @NonNull final MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            Log.e(SunCommonStrings.LOG_TAG, e.getMessage());
        }
        // After a caught exception the touch is still reported as handled, so the TextView does
        // not treat it as unconsumed.
        return true;
    }
}
