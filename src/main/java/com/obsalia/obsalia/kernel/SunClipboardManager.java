/*
 * Copies plain text to the system clipboard through the framework ClipboardManager, only on API 11
 * or newer. On older versions copyTextToClipboard does nothing, and canUseClipboard lets callers
 * check this first.
 */
package com.obsalia.obsalia.kernel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

// Uses in API 11 plus only. Below API11 just ignore all call.
public final class SunClipboardManager {

    static public boolean canUseClipboard(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    static public void copyTextToClipboard(@NonNull final Activity context, @NonNull final String text) {
        if (canUseClipboard()) {
            copyTextToClipboardImpl(context, text);
        }
    }

    @SuppressLint("NewApi")
    static private void copyTextToClipboardImpl(@NonNull final Activity context, @NonNull final String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is a fixed description. Only the text argument becomes the clip's content.
            android.content.ClipData clip = android.content.ClipData.newPlainText("simple text", text);
            clipboard.setPrimaryClip(clip);
        } catch (final Exception e) {
            // Any failure is logged and swallowed, so the caller gets no sign that the copy did
            // not happen.
            Log.e("sun", e.getMessage());
        }
    }
}
