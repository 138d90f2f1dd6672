package com.veldatro.plugins.progressbar.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

/**
 * Draws a stack of images that each spin around a shared centre, with one optional fixed image
 * drawn over them on every frame.
 */
public class ProgressBarCircle extends RGProgressBarView implements RGDebugTags {

	public static enum RotationDirection {
		Forward, Reverse;
	}

	private float rotationDegree;
	/**
	 * Static, so the last image read by any instance sets it; each read overwrites it before
	 * resizing, and every image is scaled to that scaled width, keeping its aspect ratio.
	 */
	private static int baseBitmapRotateWidth;
	private int[] rotateDegrees;
	private Bitmap bitmapsToRotate[];
	private Bitmap bitmapNotRotate;
	private RotationDirection[] rotationDirections;

	private Matrix matrixProgressBar = new Matrix();

	private ProgressBarCircle(Builder builder) {
		// base super constructor
		super(builder.context, builder.screenWidth, builder.screenHeight);

		// if not valid value it is assigned as 2
		rotationDegree = (builder.rotationDegree > 0) ? builder.rotationDegree : 2;

		// if valid images to be rotated are sent
		if (builder.imagePathsToRotate != null) {
			// initializing member variables
			bitmapsToRotate = new Bitmap[builder.imagePathsToRotate.length];
			rotationDirections = new RotationDirection[builder.imagePathsToRotate.length];
			rotateDegrees = new int[builder.imagePathsToRotate.length];

			// An image that fails to load leaves a null slot with no direction; onDraw skips null
			// slots, so the directions array is only read where a bitmap exists.
			for (int i = 0; i < builder.imagePathsToRotate.length; i++) {
				Bitmap bitmap = readBitmapFromPath(builder.context, builder.imagePathsToRotate[i]);

				if (bitmap != null) {
					// setting direction
					if (builder.rotationDirections == null || builder.rotationDirections.length <= i) {

						rotationDirections[i] = RotationDirection.Forward;
					} else {
						// Only 0 means forward; any other value, such as 1 or -1, reverses the
						// spin.
						rotationDirections[i] = (builder.rotationDirections[i] == 0) ? RotationDirection.Forward
								: RotationDirection.Reverse;
					}
					// adding images to array
					bitmapsToRotate[i] = bitmap;
					// initializing array
					rotateDegrees[i] = 0;
				}
			}

			// following is image which not to be rotate, will be always placed
			// on all above image
			bitmapNotRotate = readBitmapFromPath(builder.context, builder.imagePathNotToRotate);
		}

	}

	/**
	 * Each successful read overwrites the shared centre and rescales padding again, so the last
	 * image read decides the centre, and padding is scaled once per loaded image.
	 */
	private Bitmap readBitmapFromPath(Context con, String path) {
		Bitmap bitmap = Util.readBitmapFromAssets(con, path);
		if (bitmap != null) {
			// width is kept before resizing to avoid loss of quality
			baseBitmapRotateWidth = bitmap.getWidth();
			// size is adjusted according to screen
			bitmap = resizeProgressBarImage(bitmap);
			// finding cente of image for rotation
			progressBarCenterX = bitmap.getWidth() / 2f;
			progressBarCenterY = bitmap.getHeight() / 2f;
			// setting padding according to screen
			padding = (int) getScaledWidth(padding);
		} else {
			RGPluginsLog.d("RGProgressbar.ProgressBarCircle()->>Unable to read image from StreamingAssets folder: " + path);
		}
		return bitmap;
	}

	@Override
	public void resetPosition(String xHeightBy, int xValue, int yValue, int scaleXY) {
		setPosition(bitmapsToRotate, xHeightBy, xValue, yValue,scaleXY);
	}

	@Override
	public void drawProgressBar() {
		// The loop runs until shouldDraw is cleared elsewhere; at a 20 ms sleep that requests
		// about 50 redraws per second, each advancing every angle by rotationDegree.
		shouldDraw = true;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				while (shouldDraw) {
					try {
						Thread.sleep(20);
						postInvalidate();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {
			// Angles advance only when a frame is actually drawn, so the spin speed follows the
			// real redraw rate rather than the 20 ms tick.
			if (shouldDraw && bitmapsToRotate != null) {
				for (int i = 0; i < bitmapsToRotate.length; i++) {

					if (bitmapsToRotate[i] != null) {
						// setting matrix
						matrixProgressBar.reset();
						// rotating around the image center
						matrixProgressBar.postRotate(rotateDegrees[i], progressBarCenterX, progressBarCenterY);
						// place image at sent cordinates
						matrixProgressBar.postTranslate(bitmapLeft, bitmapTop);

						// adding rotated image
						canvas.drawBitmap(bitmapsToRotate[i], matrixProgressBar, paintBitmap);

						// adding non rotated image
						if (bitmapNotRotate != null) {
							// Drawn after each rotated image rather than once after the loop, so
							// with several rotating images it is painted once per image, each time
							// on top.
							canvas.drawBitmap(bitmapNotRotate, bitmapLeft, bitmapTop, paintBitmap);
						}

						// increasing value
						if (rotationDirections[i] == RotationDirection.Forward) {
							// The int angle takes the float step through the compound assignment,
							// so a fractional degree value is truncated on each step; the sum
							// grows without wrapping at 360.
							rotateDegrees[i] += rotationDegree;
						} else {
							rotateDegrees[i] -= rotationDegree;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// to resize as per screen
	private Bitmap resizeProgressBarImage(Bitmap bitmap) {
		int scaledWidth = (int) getScaledWidth(baseBitmapRotateWidth);
		return Bitmap.createScaledBitmap(bitmap, scaledWidth, (int) (scaledWidth * (float) bitmap.getHeight() / baseBitmapRotateWidth),
				true);
	}

	// ___________________________________
	// __________________Builder Class____

	static class Builder {
		private Context context;
		private String[] imagePathsToRotate;
		private String imagePathNotToRotate;
		// value of rotation
		private int rotationDegree;
		private int screenWidth;
		private int screenHeight;
		private int[] rotationDirections;

		public Builder setContext(Context con) {
			context = con;
			return this;
		}

		// following array of images to rotate
		public Builder setImagePathsToRotate(String[] imagePaths) {
			imagePathsToRotate = imagePaths;
			return this;
		}

		// following image not to rotate but should be placed with
		// above images
		public Builder setImagePathNotToRotate(String imagePath) {
			imagePathNotToRotate = imagePath;
			return this;
		}

		public Builder setScreenWidth(int width) {
			screenWidth = width;
			return this;
		}

		public Builder setScreenHeight(int heigth) {
			screenHeight = heigth;
			return this;
		}

		// direction of rotation, one value per image to rotate
		// 0 is forward, any other value is reverse; missing values default to forward
		public Builder setRotationDirection(int[] rotationDir) {
			rotationDirections = rotationDir;
			return this;
		}

		public Builder setRotationDegree(int degree) {
			rotationDegree = degree;
			return this;
		}

		// calling build function for initialisation of ProgressBarCircle view
		// this should be called last
		public ProgressBarCircle build() {
			// Loads and scales every image in the constructor, so it should be called after all
			// setters.
			return new ProgressBarCircle(this);
		}
	}
}
