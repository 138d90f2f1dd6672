package com.tellalin.sdk.userinterface.view.fragments;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

/**
 * Plays the campaign video from the cache. Reports displayed on start, gratified at the
 * gratification time (or at the end), completed at the end, skipped when skip is pressed after the
 * skip offset, and finished on close.
 */
public class VideoFragment extends AdFragment {

    public interface FocusListener {
        void onFocusGained();

        void onFocusLost();
    }

    public FocusListener focusListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView player;
    private Button skip;
    private boolean windowFocused = true;
    private boolean displayed = false;
    private boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        player = new VideoView(getActivity());
        root.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        skip = new Button(getActivity());
        skip.setTag("tellalin_tag_skip");
        skip.setText("Skip");
        skip.setVisibility(View.GONE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipVideo();
            }
        });
        root.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                gratify();
                adActivity().handleCompleted(AdType.AD_TYPE_TELLALIN);
                finish();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (!displayed) adActivity().handleFailedToShow(AdType.AD_TYPE_TELLALIN);
                else finish();
                return true;
            }
        });
        try {
            player.setVideoPath(campaign().getVideoUrl(getActivity(), campaign().getOfferId(), networkInfo() == null ? "" : networkInfo().getName()));
        } catch (Exception e) {
            Logger.printStackTrace("video not available", e);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!displayed) {
            displayed = true;
            adActivity().handleDisplayed(AdType.AD_TYPE_TELLALIN);
            int skipOffset = campaign().getSkip();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skip.setVisibility(View.VISIBLE);
                }
            }, skipOffset * 1000L);
            int gratifyAt = campaign().getGratificationTime();
            if (gratifyAt > 0) handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gratify();
                }
            }, gratifyAt * 1000L);
        }
        resume();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) player.stopPlayback();
        finish();
        super.onDestroy();
    }

    private void gratify() {
        if (!campaign().isGratified()) {
            campaign().setGratified(true);
            adActivity().handleGratified(AdType.AD_TYPE_TELLALIN);
        }
    }

    private void skipVideo() {
        if (skip.getVisibility() == View.VISIBLE && !finished) {
            finished = true;
            adActivity().handleSkipped(AdType.AD_TYPE_TELLALIN);
        }
    }

    private void finish() {
        if (finished || getActivity() == null) return;
        finished = true;
        adActivity().handleFinished(AdType.AD_TYPE_TELLALIN, true);
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    @Override
    public void resume() {
        if (player != null && windowFocused) player.start();
    }

    public void setWindowFocused(boolean focused) {
        windowFocused = focused;
    }

    public void onWindowFocusLost() {
        pause();
    }

    public void onActivityCancelled() {
        resume();
    }

    /**
     * Back acts as skip once skipping is allowed.
     */
    public void onBackPressed() {
        skipVideo();
    }
}
