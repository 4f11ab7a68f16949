/*
 * Image getter for Html.fromHtml. It loads each image source synchronously through the cached
 * network loader and wraps the bitmap in a BitmapDrawable for the given resources. The drawable's
 * bounds are set to the image's intrinsic size, limited to maxImgWidth while keeping the aspect
 * ratio.
 */
package com.obsalia.obsalia.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.obsalia.obsalia.network.NetworkImagesCachedLoader;

public final class SunHtmlImageFromCachedNetworkGetter implements Html.ImageGetter {

    @NonNull
    private final Resources res;

    private final int maxImgWidth;

    public SunHtmlImageFromCachedNetworkGetter(@NonNull Resources res, final int maxImgWidth) {
        this.res = res;
        this.maxImgWidth = maxImgWidth;
    }

    @Override
    @Nullable
    public Drawable getDrawable(@NonNull final String source) {
        @Nullable Drawable result;
        final Bitmap bm = NetworkImagesCachedLoader.loadBitmapSync(source);
        // With no bitmap, null is returned and no drawable is made for that source.
        if (bm == null) {
            result = null;
        } else {
            result = new BitmapDrawable(res, bm);
            final int realW = result.getIntrinsicWidth();
            final int realH = result.getIntrinsicHeight();
            // realW 800, realH 400 and a maxImgWidth of 600 give realScale 2, w 600 and scale 1.5,
            // so h = 400*1.5/2 = 300. The net effect is h = w*realH/realW. A 300x150 image stays
            // 300x150. A maxImgWidth of 0 gives 0x0 bounds.
            final float realScale = (float)realW / (float)realH;
            final int w = Math.min(realW, maxImgWidth);
            final float scale = (float)w / (float)realH;
            final int h = (int)(realH * scale / realScale);
            result.setBounds(0, 0, w, h);
        }
        return result;
    }
}
