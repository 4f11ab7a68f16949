/*
 * TextView that fades its text toward the bottom when the last line is ellipsized. The text is
 * drawn through a vertical gradient that keeps the text colour solid until fadingEdge pixels above
 * the bottom, then fades to transparent. The gradient is cached and rebuilt only when the fade
 * height, the view height or the text colour changes.
 */
package com.obsalia.obsalia.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.obsalia.obsalia.R;

@UiThread
public final class SunFadingTextView extends TextView {

    /**
     * Fade height in pixels, read from fadingEdgeHeight. With 0 the gradient stops at the very
     * bottom, so no fade is visible.
     */
    private int fadingEdge = 0;
    /**
     * Last gradient built, together with the three values it was built from, which
     * ensureFadeShader compares against.
     */
    private Shader cachedFadeShader = null;
    private int cachedFadeFullH = 0;
    private int cachedFadeEdgeH = 0;
    private int cachedFadeColor = 0;

    public SunFadingTextView(final Context context) {
        this(context, null, 0);
    }

    public SunFadingTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunFadingTextView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        // fadingEdgeHeight is read as the fade height in pixels and defaults to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SunFadingTextView);
        try {
            fadingEdge = ta.getDimensionPixelSize(R.styleable.SunFadingTextView_fadingEdgeHeight, 0);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas) {
        // This is decided again on every draw. When the text is not ellipsized the shader is
        // cleared, so a fade left over from earlier text is not kept.
        if (isEllipsized()) {
            // The gradient spans the measured height, so the fade sits at the bottom edge of the
            // view.
            final int h = getMeasuredHeight();
            Shader shader = ensureFadeShader(fadingEdge, h);
            TextPaint paint = getPaint();
            paint.setShader(shader);
        } else {
            getPaint().setShader(null);
        }

        super.onDraw(canvas);
    }

    private boolean isEllipsized() {
        boolean result = false;
        try {
            final Layout layout = getLayout();
            final int linesCount = layout.getLineCount();
            // Only the last line is checked. If there is no layout yet, or the layout has no
            // lines, an exception is thrown, logged and treated as not ellipsized.
            final int ellipsisCount = layout.getEllipsisCount(linesCount - 1);
            result = ellipsisCount > 0;
        } catch (Exception e) {
            Log.e("sun", e.getMessage());
        }
        return result;
    }

    private Shader ensureFadeShader(final int edgeH, final int fullH) {
        // The gradient is reused while both heights and the text colour stay the same.
        final int color = getCurrentTextColor();
        // The cached gradient is reused only when all three values match. A change in text colour,
        // such as a different state colour, therefore produces a new gradient.
        if (cachedFadeShader != null && cachedFadeEdgeH == edgeH && cachedFadeFullH == fullH && cachedFadeColor == color) {
            return cachedFadeShader;
        }
        // With fullH 200 and edgeH 40, stop is 0.8. The text stays fully opaque down to y=160 and
        // becomes transparent by y=200.
        final float stop = (float)(fullH - edgeH) / (float)fullH;
        cachedFadeEdgeH = edgeH;
        cachedFadeFullH = fullH;
        cachedFadeColor = color;
        final int [] colors = new int[] {color, color, Color.TRANSPARENT };
        final float [] stops = new float[]{0f, stop, 1f};
        // CLAMP keeps everything below fullH transparent and everything above 0 in full colour.
        cachedFadeShader = new LinearGradient(
                0, 0, 0, fullH, colors, stops, Shader.TileMode.CLAMP);
        return cachedFadeShader;
    }
}
