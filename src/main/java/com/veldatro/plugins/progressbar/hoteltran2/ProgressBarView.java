/*
 * Draws a progress strip anchored to the bottom of the screen, with a scooter image riding along
 * it and a solid fill growing from the left edge. Sizes come from scale factors of the real screen
 * size against a 1080x720 base, held in static fields shared by every instance. Nothing is drawn
 * until setTranslateX is first called. Each call moves the fill's right edge and the scooter
 * together, and the caller then requests a redraw.
 */
package com.veldatro.plugins.progressbar.hoteltran2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ProgressBarView extends View {

	private static int baseWidth = 1080;
	private static int baseHeight = 720;
	public static float scalefactorWidth;
	public static float scalefactorHeight;
	private static int baseScooterSize = 198;
	private static int baseProgressBar = 26;

	public int right;
	private Matrix matrixScooter = new Matrix();
	private Matrix matrixProgressBar = new Matrix();
	private Bitmap bitmapProressBar, bitmapScooter;
	private Paint paintBitmap, paintColor;
	private Rect rectProgressBarFill;
	private int scooterTopPos, padding = 5;
	private boolean shouldDraw;

	public ProgressBarView(Context con, Bitmap preLoader, Bitmap scooter) {
		super(con);
		scalefactorWidth = getScaleFactorWidth(con, baseWidth);
		scalefactorHeight = getScaleFactorHeight(con, baseHeight);
		// Uses the height factor, so a 1440-high screen (factor 2) gives a padding of 10.
		padding = (int) getHeight(padding);
		bitmapScooter = scooter;
		bitmapScooter = resizeScooterImage(bitmapScooter);
		// Places the scooter so its bottom meets the screen bottom.
		scooterTopPos = RGProgressBar.getScreenHeight(con) - bitmapScooter.getHeight();

		bitmapProressBar = preLoader;
		bitmapProressBar = resizeProgressBarImage(bitmapProressBar, con);
		int progressBarTopPos = RGProgressBar.getScreenHeight(con) - bitmapProressBar.getHeight();
		matrixProgressBar.setTranslate(0, progressBarTopPos);
		// The fill is inset by padding from the strip's top and bottom; its width stays zero until
		// setTranslateX sets right.
		rectProgressBarFill = new Rect(0, progressBarTopPos + padding, 0, 0);
		rectProgressBarFill.bottom = progressBarTopPos + bitmapProressBar.getHeight() - padding;

		paintBitmap = new Paint();
		paintBitmap.setDither(true);
		paintBitmap.setAntiAlias(true);
		paintBitmap.setFilterBitmap(true);

		paintColor = new Paint();
		paintColor.setDither(true);
		paintColor.setAntiAlias(true);
		paintColor.setFilterBitmap(true);
		paintColor.setColor(Color.parseColor("#61003f"));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (shouldDraw) {
			canvas.drawBitmap(bitmapProressBar, matrixProgressBar, paintBitmap);
			canvas.drawBitmap(bitmapScooter, matrixScooter, paintBitmap);
			canvas.drawRect(rectProgressBarFill, paintColor);
		}

	}

	public void setTranslateX(float x) {
		shouldDraw = true;
		rectProgressBarFill.right = (int) x;
		// Subtracting half the scooter's width centers the scooter over the fill's right edge.
		matrixScooter.setTranslate(x - (bitmapScooter.getWidth() / 2), scooterTopPos);
	}

	private Bitmap resizeScooterImage(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, (int) getHeight(baseScooterSize), (int) getHeight(baseScooterSize),
				true);
	}

	private Bitmap resizeProgressBarImage(Bitmap bitmap, Context con) {
		return Bitmap.createScaledBitmap(bitmap, RGProgressBar.getScreenWidth(con), (int) getHeight(baseProgressBar),
				true);
	}

	private float getScaleFactorWidth(Context con, int baseWidth) {
		return (float) RGProgressBar.getScreenWidth(con) / (float) baseWidth;
	}

	private float getScaleFactorHeight(Context con, int baseHeight) {
		return (float) RGProgressBar.getScreenHeight(con) / (float) baseHeight;
	}

	/**
	 * This and getWidth overload View's no-arg getHeight/getWidth rather than override them. The
	 * static getWidth returns 0 until a view's constructor has set scalefactorWidth.
	 */
	private float getHeight(float height) {
		return height * scalefactorHeight;
	}

	public static float getWidth(float width) {
		return width * scalefactorWidth;
	}

}
