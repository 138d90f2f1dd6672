/*
 * Shows and hides a single ProgressBarView over an Activity's content area and animates it from a
 * background thread. show tears down any earlier bar, then on the UI thread decodes the two image
 * byte arrays, adds a new view and starts the fill loop. Each loop runs only while the shared
 * runGeneration counter still equals the value it took at start, so destroy, or starting a newer
 * loop, ends older ones.
 */
package com.veldatro.plugins.progressbar.hoteltran2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

public class RGProgressBar implements RGDebugTags {

	public static ProgressBarView progressBarView;
	private static final AtomicInteger runGeneration = new AtomicInteger();

	public static void show(final Context con, final byte[] preLoader, final byte[] scooter) {

		destroy(con);
		// con must be an Activity; unlike in destroy, a failed cast here is not caught.
		final Activity activity = ((Activity) con);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Window window = activity.getWindow();
				ViewGroup vg;
				vg = (ViewGroup) (window.getDecorView());
				final ViewGroup viewGroup = (ViewGroup) vg.findViewById(android.R.id.content); // root
				Bitmap preLoaderBitmap = BitmapFactory.decodeByteArray(preLoader, 0, preLoader.length);
				System.out.println(preLoaderBitmap);

				Bitmap scooterBitmap = BitmapFactory.decodeByteArray(scooter, 0, scooter.length);
				System.out.println(scooterBitmap);

				progressBarView = new ProgressBarView(con, preLoaderBitmap, scooterBitmap);
				viewGroup.addView(progressBarView);
				fillProgressBar(progressBarView, activity);
			}
		});

	}

	public static void destroy(Context con) {
		try {
			Activity activity = ((Activity) con);
			Window window = activity.getWindow();
			ViewGroup v = (ViewGroup) (window.getDecorView());
			if (progressBarView != null) {
				stopProgressBar(progressBarView);
				final ViewGroup layout = (ViewGroup) v.findViewById(android.R.id.content);
				layout.post(new Runnable() {

					@Override
					public void run() {

						// Removes only the first ProgressBarView child found; the removal runs
						// later through the layout's post.
						for (int i = 0; i < layout.getChildCount(); i++) {
							if (layout.getChildAt(i) instanceof ProgressBarView) {
								layout.removeViewAt(i);
								layout.invalidate();
								printLog("remove view");
								break;
							}
						}
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fillProgressBar(final ProgressBarView progressBar, final Activity activity) {
		// The extra 100 px lets the scooter run past the right edge before it wraps to -100.
		final int screenWidth = getScreenWidth(activity) + 100;
		// Incrementing here means starting a new loop also stops any loop still running.
		final int generation = runGeneration.incrementAndGet();
		new Thread(new Runnable() {
			// Pixels per millisecond. For example, width 1080 gives 1180/15000 ≈ 0.0787, so each
			// 10 ms step moves about 0.79 px, and a full pass takes at least 15 s.
			float translateValue = (float) (screenWidth) / 15000f;
			int sleepTimeValue = 10;
			float translateX = 0;

			@Override
			public void run() {
				while (runGeneration.get() == generation) {
					try {
						Thread.sleep(sleepTimeValue);
						if (translateX >= screenWidth)
							translateX = -100;
						progressBar.setTranslateX(translateX);
						progressBar.postInvalidate();
						translateX += (sleepTimeValue * translateValue);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private static void stopProgressBar(ProgressBarView progressBar) {
		// Advances the generation, so any running loop exits after its current sleep; a loop
		// started later has a generation of its own.
		runGeneration.incrementAndGet();
	}

	public static int getScreenWidth(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();

		// getRealSize gives the full display size, including areas under the system bars.
		display.getRealSize(size);
		return size.x;
	}

	public static int getScreenHeight(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();

		printLog("getScreenHeight->>API is 17");
		display.getRealSize(size);
		return size.y;
	}

	public static void printLog(String logMessage) {
		RGPluginsLog.importantLog("RG_Utils->" + logMessage);
	}

}
