/*
 * Plays a frame-by-frame progress animation. The constructor loads each asset image, scales it to
 * the screen while keeping its aspect ratio, and stores the frames in order. drawProgressBar
 * starts a background thread that requests a redraw at a fixed interval, and each onDraw paints
 * the next frame at bitmapLeft/bitmapTop. The shared shouldDraw flag gates both the loop and the
 * drawing, so frames advance only while it is true. resetPosition places the view using the first
 * frame.
 */
package com.veldatro.plugins.progressbar.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarFrame extends RGProgressBarView {

  // stores image references 
	private Bitmap bitmapArray[];
	// stores index of last drawn bitmap 
	private int lastDrawBitmapIndex = -1;
	// time in seconds to show all frames once
	private int timeInSecToCompleteAnimation = 3;

	public ProgressBarFrame(Context con, int screenWidth, int screenHeight, int timeInSecToCompleteLastFrame,
			String[] imagePaths) {
		super(con, screenWidth, screenHeight);
		// if not proper value in second is passed will apply a defalt value
		timeInSecToCompleteAnimation = (timeInSecToCompleteLastFrame > 0) ? timeInSecToCompleteLastFrame : 3;
		// if valid items
		if (imagePaths != null) {
			// allocate memory
			bitmapArray = new Bitmap[imagePaths.length];
			// load each image from its path
			for (int i = 0; i < bitmapArray.length; i++) {
			  // read image value from sent path
				Bitmap bitmap = Util.readBitmapFromAssets(con, imagePaths[i]);
				// A failed read leaves a null slot, so the array keeps one index per path; onDraw
				// logs that index and draws nothing for it.
				if (bitmap != null) {
				  // resize set additional properties
					bitmap = resizeProgressBarImage(bitmap, bitmap.getWidth());
					// The center is overwritten for every loaded frame, so the last readable image
					// sets it.
					progressBarCenterX = bitmap.getWidth() / 2f;
					progressBarCenterY = bitmap.getHeight() / 2f;
					// add to array
					bitmapArray[i] = bitmap;
				} else {
					RGPluginsLog.d("RGProgressbar.ProgressBarFrame()->>Unable to read image from StreamingAssets folder: "
							+ imagePaths[i]);
				}
			}

			// Scaled once after the loop, however many images loaded.
			padding = (int) getScaledWidth(padding);
			RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrame->>Images Loaded Successfully, Size: "
					+ bitmapArray.length);
		} else {
			RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrame->>Images list is null");
		}

	}

	@Override
	public void drawProgressBar() {
		if (bitmapArray != null && bitmapArray.length > 0) {
			// Spreads the whole animation across the frames, e.g. 3 s over 10 frames gives 300 ms
			// per frame. The int cast truncates, so more than 3000 frames in 3 s gives a 0 ms
			// delay.
			final int delayTimeInMillis = (int) ((float) (timeInSecToCompleteAnimation) / (float) (bitmapArray.length)
					* 1000f);

			shouldDraw = true;
			isProgressBarRunning = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (shouldDraw) {
						try {
							Thread.sleep(delayTimeInMillis);
							postInvalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}

	}

	@Override
	public void resetPosition(String xHeightBy, int xValue, int yValue, int scaleXY) {
		if (bitmapArray != null && bitmapArray.length > 0) {
			setPosition(bitmapArray[0], xHeightBy, xValue, yValue,scaleXY);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {
			if (shouldDraw && bitmapArray != null && bitmapArray.length > 0) {
        // getting index value from last draw
				int index = (++lastDrawBitmapIndex) % (bitmapArray.length);
				// getting image to be drawn
				Bitmap currentDraw = bitmapArray[index];
				
				if (currentDraw != null) {
					canvas.drawBitmap(currentDraw, bitmapLeft, bitmapTop, paintBitmap);
				} else {
					RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrame.onDraw->>image is null at index: " + index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Bitmap resizeProgressBarImage(Bitmap bitmap, int width) {
		int scaledWidth = (int) getScaledWidth((float) width);
		return Bitmap.createScaledBitmap(bitmap, scaledWidth, (int) (scaledWidth * (float) bitmap.getHeight() / width),
				true);
	}
}
