/*
 * Drawn entirely in onDraw, with no image resources: a disc across the smaller side with a
 * right-pointing triangle inside.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The on-screen play button of a paused video: a white triangle on a half-transparent disc.
 */
public class TellalinCustomPlayButton extends View {
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint triangle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TellalinCustomPlayButton(Context context) {
        super(context);
        disc.setColor(Color.argb(128, 0, 0, 0));
        triangle.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2;
        canvas.drawCircle(w / 2, h / 2, r, disc);
        path.reset();
        // The triangle runs from r/3 left of center to r/2 right, and r/2 up and down; a 120 px
        // square gives r 60 and points (40,30), (40,90), (90,60).
        path.moveTo(w / 2 - r / 3, h / 2 - r / 2);
        path.lineTo(w / 2 - r / 3, h / 2 + r / 2);
        path.lineTo(w / 2 + r / 2, h / 2);
        path.close();
        canvas.drawPath(path, triangle);
    }
}
