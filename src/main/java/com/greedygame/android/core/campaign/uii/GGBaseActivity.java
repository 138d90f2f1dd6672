/*
 * Base screen for full-window engagement frames. onCreate either finishes at once when isRestarted
 * reports a restored instance, or inflates gg_uii_layout, binds the frame, container and close
 * views, and reads the FrameConfiguration passed in the intent extras. That configuration sets the
 * frame's background opacity and decides whether tapping the frame closes the screen. Subclasses
 * build on the public view fields, which stay null on the restarted path.
 */
package com.greedygame.android.core.campaign.uii;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.greedygame.android.R;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.config.FrameConfiguration;
import com.greedygame.android.core.campaign.config.FrameStyle;

public abstract class GGBaseActivity extends BaseActivity {

	private static final String TAG = "GGBseAc";
	/**
	 * Stays null when the intent has no extras or no "frames" entry; each use in this class checks
	 * for that first.
	 */
	public FrameConfiguration mFrameConfiguration;
	public RelativeLayout mUiiFrame;
	public FrameLayout mContainer;
	public ImageView mClose;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is finished instead of rebuilt, so none of the view fields are set
		// on this path.
		if (isRestarted(savedInstanceState)) {
			finishActivity();
		} else {
			setContentView(R.layout.gg_uii_layout);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);

			mUiiFrame = (RelativeLayout) findViewById(R.id.gg_engagement_frame);
			mContainer = (FrameLayout) findViewById(R.id.gg_container);
			mClose = (ImageView) findViewById(R.id.close);
			mClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The "frames" key matches the extra UiiManager.openFrame puts in the intent;
				// opacity is applied only when a frame configuration is present.
				mFrameConfiguration = (FrameConfiguration) extras.getSerializable("frames");
				if (mFrameConfiguration != null) changeOpacity();
			}


			// Taps on the frame area close the screen only when a configuration exists and its
			// style is closeable, while the close button above finishes every time.
			mUiiFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFrameConfiguration != null && mFrameConfiguration.getStyle().isCloseable()) {
						Logger.d(TAG, "Finishing activity by close button");
						finishActivity();
					}
				}
			});
		}
	}


	@Override
	protected void onResume() {
		// The immersive flags are applied on every resume, not only in onCreate, so the
		// full-screen, hidden-navigation state is set again each time the screen returns to the
		// front.
		super.onResume();
		// Set the UiiView flags
		mUiiFrame.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Handles opacity for the frames. Takes values in consideration the FrameStyles fetched
	 * for current unit.
	 */
	public void changeOpacity() {

		// Precondition: mFrameConfiguration is non-null, which onCreate checks before calling; the
		// style's opacity becomes the frame's background colour through getOpacityHexColor.
		FrameStyle mStyle = mFrameConfiguration.getStyle();
		mUiiFrame.setBackgroundColor(DisplayHelper.getOpacityHexColor(mStyle.getOpacity()));
	}
}
