/*
 * Draws a ring whose track is always shown and whose white arc runs clockwise from the top,
 * sweeping 360 degrees times progress. Both strokes share the constructor's width. Alpha and color
 * filter change only the arc.
 */
package com.tellalin.sdk.userinterface.view.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The playback ring of the video overlay: a dim track and, while active, an arc for the part
 * played (progress 0 to 1).
 */
public class TellalinCircularProgressDrawable extends Drawable {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean active = true;
    private float progress = 0;

    public TellalinCircularProgressDrawable(float strokeWidth) {
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(strokeWidth);
        track.setColor(Color.argb(128, 0, 0, 0));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(strokeWidth);
        arc.setColor(Color.WHITE);
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidateSelf();
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so a value of 1.2 draws a full circle and a negative one draws none.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect r) {
        float inset = track.getStrokeWidth() / 2;
        // A 3 px stroke on bounds 0..100 gives an oval from 1.5 to 98.5, keeping the whole stroke
        // inside the bounds.
        bounds.set(r.left + inset, r.top + inset, r.right - inset, r.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(bounds, track);
        // −90 degrees is twelve o'clock; progress 0.25 sweeps 90 degrees to three o'clock.
        if (active) canvas.drawArc(bounds, -90, 360 * progress, false, arc);
    }

    @Override
    public void setAlpha(int alpha) {
        arc.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arc.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
