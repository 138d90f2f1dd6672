/*
 * Plays a cached video ad full screen. ZaprVideoAd registers a PlayerSession in the static map and
 * starts this activity with the key; onCreate removes that session and finishes at once if it is
 * absent or has no file. VideoView callbacks report the start once, the completion, errors and
 * touches through the session. mProgress polls the position every 250 ms to fire quartile
 * trackers. onDestroy stops polling and calls onClosed, which deletes the media file.
 */
package com.zalteza.zapr.videosdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Full-screen player of a video ad. The ad hands over its session through an in-process registry
 * keyed by the intent extra; the player reports start, quartiles, completion, clicks and closing.
 */
public class ZaprVideoPlayerActivity extends Activity {

    static final String EXTRA_SESSION_KEY = "zaprVideoSessionKey";
    /**
     * Guarded by the class lock in register and onCreate; an entry stays until an activity removes
     * it.
     */
    private static final Map<String, ZaprVideoAd.PlayerSession> SESSIONS = new HashMap<>();
    /**
     * Index i fires once playback passes (i+1)/4 of the duration.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ZaprVideoAd.PlayerSession mSession;
    private VideoView mVideoView;
    /**
     * The index of the next quartile to fire, from 0 to 3.
     */
    private int mQuartilesFired;
    /**
     * Makes the impression and start trackers fire only once, even if onPrepared runs again.
     */
    private boolean mStarted;

    static synchronized String register(ZaprVideoAd.PlayerSession session) {
        String key = UUID.randomUUID().toString();
        SESSIONS.put(key, session);
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (ZaprVideoPlayerActivity.class) {
            // Removing the entry makes each key single-use.
            mSession = SESSIONS.remove(getIntent().getStringExtra(EXTRA_SESSION_KEY));
        }
        // With no session there is nothing to play; since mSession stays null here, onDestroy
        // skips onClosed.
        if (mSession == null || mSession.mediaFile == null) {
            finish();
            return;
        }
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(mVideoView, videoParams);
        setContentView(layout);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
                if (!mStarted) {
                    mStarted = true;
                    mSession.onStarted();
                }
                // Removing before posting keeps repeated prepares from starting two polling loops.
                mHandler.removeCallbacks(mProgress);
                mHandler.post(mProgress);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgress);
                // Polling stops before the completion trackers fire; finish then leads to
                // onDestroy and onClosed.
                mSession.onCompleted();
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mSession.onError("Video playback failed (" + what + ", " + extra + ")");
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-up on the video counts as a click; all touches are consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) openClickThrough();
                return true;
            }
        });
        if (mSession.showCloseButton) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addCloseButton((RelativeLayout) mVideoView.getParent());
                }
            }, mSession.closeButtonDelayInSec * 1000L);
        }
        mVideoView.setVideoPath(mSession.mediaFile.getAbsolutePath());
    }

    /** Fires each quartile tracker once as playback passes it. */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            int duration = mVideoView.getDuration();
            // For example, with duration 20000 the thresholds are 5000, 10000 and 15000; the while
            // loop fires several in one pass if a poll skipped past more than one.
            while (duration > 0 && mQuartilesFired < QUARTILES.length
                    && mVideoView.getCurrentPosition() >= duration * (mQuartilesFired + 1) / 4) {
                mSession.fire(mSession.response.trackingUrls.get(QUARTILES[mQuartilesFired++]));
            }
            // Reposts itself until removed on completion or in onDestroy.
            mHandler.postDelayed(this, 250);
        }
    };

    private void openClickThrough() {
        String url = mSession.response.clickThroughUrl;
        // With no click-through URL the touch is ignored and no click trackers fire.
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Click trackers and onVideoAdClicked fire even when no activity can handle the URL.
        if (Util.isIntentValid(intent, this)) startActivity(intent);
        mSession.onClicked();
    }

    private void addCloseButton(RelativeLayout layout) {
        // A 40 dp square, pinned to the top-right corner; tapping it finishes the activity.
        int size = Util.dipToPixel(40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView close = new ImageView(this);
        close.setImageDrawable(Util.getDrawableFromBase64(getResources(), Constants.IMG_CLOSE_WITH_BLACK_BG));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close, params);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending progress poll and a close button that has not yet appeared.
        mHandler.removeCallbacksAndMessages(null);
        // Runs after completion, an error or a close, and deletes the media file.
        if (mSession != null) mSession.onClosed();
        super.onDestroy();
    }
}
