/*
 * Draws a round close button over whatever the ImageView itself renders: a circle filled with the
 * gg_inner_circle colour, a white outline around it, and a white cross. Each constructor calls
 * initPaints, so all three paints exist before the first onDraw.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.greedygame.android.R;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.ResourceUtils;

public class CloseImageView extends ImageView {

	private Paint outlinePaint;
	private Paint fillPaint;
	private Paint crossPaint;

	public CloseImageView(Context context) {
		super(context);
		initPaints();
	}

	public CloseImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CloseImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}


	/**
	 * Stroke widths go through dpToPx, 2 dp for the outline and 4 dp for the cross, so thickness
	 * follows screen density; calling this again replaces all three paints, and invalidate asks
	 * for a redraw with them.
	 */
	public void initPaints() {
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStrokeWidth(DisplayHelper.dpToPx(getContext(), 2));
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);


		int color = ResourceUtils.getColor(getContext(), R.color.gg_inner_circle);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);

		crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		crossPaint.setStrokeWidth(DisplayHelper.dpToPx(getContext(), 4));
		crossPaint.setColor(Color.WHITE);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle is inset by 6 raw pixels, not dp, from the canvas edges and is filled before
		// the outline is stroked, so the white ring sits on top; the cross below uses fixed points
		// from 12 dp to 22 dp and does not scale with the view size.
		RectF rectF = new RectF(6,6,canvas.getWidth() - 6, canvas.getHeight() - 6);
		canvas.drawOval(rectF,fillPaint);
		canvas.drawOval(rectF,outlinePaint);

		// Draw Cross

		// First Line - left to right
		canvas.drawLine(DisplayHelper.dpToPx(getContext(), 12),
				DisplayHelper.dpToPx(getContext(), 22),
				DisplayHelper.dpToPx(getContext(), 22),
				DisplayHelper.dpToPx(getContext(), 12),
				crossPaint
		);

		//Second Line - right to left
		canvas.drawLine(DisplayHelper.dpToPx(getContext(), 22),
				DisplayHelper.dpToPx(getContext(), 22),
				DisplayHelper.dpToPx(getContext(), 12),
				DisplayHelper.dpToPx(getContext(), 12),
				crossPaint
		);
	}
}
