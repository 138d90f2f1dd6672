/*
 * onCreateView builds the layout, wires its buttons and calls preparePlayer, which creates the
 * MediaPlayer and prepares it asynchronously. onPrepared calls resume, which starts playback and
 * posts the tick runnable. The tick then reschedules itself every TICK_MS on the main handler,
 * updating the ring, countdown, skip state, gratification and gestures. The flags prepared,
 * displayed, completed and ended gate each step. They make displayed and completed fire once, and
 * after ended no further skip, close or failure is reported. pause, focus loss and a starting
 * gesture break the tick chain; onDestroyView releases the player, haptics and gesture listener.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.gesture.GestureManager;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.StringUtils2;
import com.tellalin.sdk.vibration.VibrationPattern;

/**
 * Plays the campaign video from the cache with a MediaPlayer on the surface of a
 * TellalinVideoLayout. Reports displayed when playback first starts, gratified at the
 * gratification time (s; at the end when there is none), completed at the end, skipped when skip
 * is pressed after the skip offset (s; else the player config's default skip time), and finished
 * when the close button shown after the end is pressed. Gestures (getGestureInfo) run on the
 * SDK's immersion engine at their playback times, and a haptic pattern (getHapticEffect) follows
 * the player.
 */
public class VideoFragment extends AdFragment {

    public interface FocusListener {
        void onFocusGained();

        void onFocusLost();
    }

    /**
     * Told by the activity after setWindowFocused. By default a regained focus resumes playback.
     */
    public FocusListener focusListener = new FocusListener() {
        @Override
        public void onFocusGained() {
            resume();
        }

        @Override
        public void onFocusLost() {
        }
    };

    /**
     * With 100 ms between ticks, the countdown and skip button update up to ten times a second.
     */
    private static final int TICK_MS = 100;
    /**
     * Bound to the main looper, so ticks and posted callbacks touch views and the player on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TellalinVideoLayout videoLayout;
    private MediaPlayer player;
    private VibrationPattern vibration;
    private GestureManager gestures;
    /**
     * Starts true and changes only through setWindowFocused; while false, resume does nothing.
     */
    private boolean windowFocused = true;
    /**
     * Set in onPrepared; position, duration and start calls are gated on it because a MediaPlayer
     * rejects them before preparation.
     */
    private boolean prepared = false;
    /**
     * Once true, a player error closes the ad instead of reporting a failure to show.
     */
    private boolean displayed = false;
    private boolean completed = false;
    /**
     * Set when a skip, a close or a failure is reported; it blocks further back presses and any
     * resume.
     */
    private boolean ended = false;
    private boolean muted = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoLayout = new TellalinVideoLayout(getActivity());
        applyVideoScale();
        // The surface is created after the player exists, so the display is attached here, and it
        // is detached on destroy so the player never draws to a released surface.
        videoLayout.getTellalinSurfaceholder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) player.setDisplay(null);
            }
        });
        // Skip goes through onBackPressed, so it obeys the same skip offset and end rules as back.
        videoLayout.getTellalinSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoLayout.getTellalinMuteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                // Volume 1 or 0 on both channels; with no player yet, preparePlayer applies the
                // flag when it creates one.
                if (player != null) player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
                v.setAlpha(muted ? 0.4f : 1f);
            }
        });
        videoLayout.getOSPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resume();
            }
        });
        View.OnClickListener toggleInfo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoPopup();
            }
        };
        videoLayout.getImgBtnTriggerInfoPopUp().setVisibility(View.VISIBLE);
        // The trigger button and the pop-up's close button share one toggle, so both open and
        // close the pop-up the same way.
        videoLayout.getImgBtnTriggerInfoPopUp().setOnClickListener(toggleInfo);
        videoLayout.getTellalinInfoPopupView().findViewWithTag("tellalin_tag_info_pop_up_close").setOnClickListener(toggleInfo);
        final String clickUrl = campaign().getVideoClickUrl();
        // The click-through area and the action bar appear only for a valid click URL.
        if (CampaignUtils.isValidUrl(clickUrl)) {
            videoLayout.getTellalinClickThroughView().setVisibility(View.VISIBLE);
            videoLayout.getTellalinClickThroughView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback pauses before leaving, and the click is reported even when no app
                    // can open the URL, since only the activity start sits in the try.
                    pause();
                    adActivity().handleClicked();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl.trim())));
                    } catch (Exception e) {
                        Logger.printStackTrace("no app opens " + clickUrl, e);
                    }
                }
            });
            videoLayout.showActionBar("#202020", "#FFFFFF");
        }
        if (!AdManager.getInstance().getAdPlayerViewConfig().isAudioEnabled()) {
            // A simulated click sets the flag and dims the button in one path; the player does not
            // exist yet, so preparePlayer applies the mute.
            videoLayout.getTellalinMuteButton().performClick();
        }
        // Runs last because it reads videoLayout for the gesture container.
        preparePlayer();
        return videoLayout;
    }

    /**
     * Opens the info pop-up and pauses the video, or closes it and plays on.
     */
    private void toggleInfoPopup() {
        // Any state other than VISIBLE counts as closed, so the tap opens it.
        boolean open = videoLayout.getTellalinInfoPopupView().getVisibility() != View.VISIBLE;
        videoLayout.getTellalinInfoPopupView().setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) videoLayout.pauseFragment();
        else videoLayout.resumeFragment();
    }

    private void preparePlayer() {
        player = new MediaPlayer();
        // Mute may have been set in onCreateView before this player existed.
        if (muted) player.setVolume(0, 0);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Must be set before resume, which returns early while it is false.
                prepared = true;
                videoLayout.getTellalinVideoBufferProgress().setVisibility(View.GONE);
                videoLayout.getTellalinProgressDrawable().setActive(true);
                resume();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("video error " + what + "/" + extra);
                if (!displayed) failToShow();
                else close(AdType.AD_TYPE_TELLALIN);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion, and no completion or gratification follows.
                return true;
            }
        });
        try {
            player.setDataSource(campaign().getVideoUrl(getActivity(), campaign().getOfferId(), networkInfo() == null ? "" : networkInfo().getName()));
            player.prepareAsync();
        } catch (Exception e) {
            Logger.printStackTrace("video not available", e);
            // The failure is posted, so it is reported on a later main-loop turn after
            // onCreateView has returned its view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    failToShow();
                }
            });
            // Leaving here skips the haptic and gesture setup when there is no playable video.
            return;
        }
        String haptics = campaign().getHapticEffect();
        if (StringUtils2.isNotEmpty(haptics)) {
            vibration = new VibrationPattern("TellalinVibration", getActivity(), haptics);
            // Attaching the player lets the pattern follow playback.
            vibration.attachPlayer(player);
            vibration.start(getActivity());
        }
        String gestureInfo = campaign().getGestureInfo();
        if (StringUtils2.isNotEmpty(gestureInfo)) {
            gestures = AdManager.getInstance().getImmersionEngine();
            gestures.setContainer(videoLayout.getTellalinPlayerContainer());
            gestures.setListener(new GestureListener());
            // The session id is passed as a string, or empty when there is none.
            gestures.initGestures(gestureInfo, SessionManager.getSessionId() == null ? "" : SessionManager.getSessionId().toString());
        }
    }

    private void failToShow() {
        // Reported only while attached and only once; setting ended also stops later skips and
        // closes.
        if (isAdded() && !ended) {
            ended = true;
            adActivity().handleFailedToShow(AdType.AD_TYPE_TELLALIN);
        }
    }

    /**
     * The video's aspect ratio sizes the surface against the current screen.
     */
    private void applyVideoScale() {
        double w = campaign().getVideoWidth();
        double h = campaign().getVideoHeight();
        // Scaling is applied only when both sizes are positive; for example, 1920 by 1080 gives a
        // ratio of about 1.78.
        if (w > 0 && h > 0) {
            ScreenDimensions.init(getActivity(), null);
            videoLayout.setScale((float) (w / h), false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoLayout != null) {
            videoLayout.updateOrientationLayout(newConfig.orientation, false);
            // After a rotation the layout reorients and the ratio is reapplied to the new screen.
            applyVideoScale();
        }
    }

    private int skipOffsetSeconds() {
        int skip = campaign().getSkip();
        // Seconds; a zero or negative campaign skip falls back to the config, so skip 0 with a
        // default of 5 gives 5.
        return skip > 0 ? skip : AdManager.getInstance().getAdPlayerViewConfig().getDefaultSkipTime();
    }

    private boolean isSkippable() {
        int skip = skipOffsetSeconds();
        // With skip 5, skipping opens at 5000 ms; when both values are 0 it never opens, and the
        // video must end.
        return player != null && prepared && skip > 0 && player.getCurrentPosition() >= skip * 1000L;
    }

    private void onTick() {
        // Returning without reposting ends the loop; resume starts a new one.
        if (player == null || !prepared || completed || !player.isPlaying()) return;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            videoLayout.getTellalinProgressDrawable().setProgress(position / (float) duration);
            // Remaining whole seconds, rounded down: duration 30000 and position 12500 show 17.
            videoLayout.getTellalinDurationText().setText(String.valueOf(Math.max(0, (duration - position) / 1000)));
        }
        int skip = skipOffsetSeconds();
        if (skip > 0) {
            boolean skippable = isSkippable();
            videoLayout.getTellalinSkipButton().setVisibility(skippable ? View.VISIBLE : View.GONE);
            videoLayout.getTellalinSkipText().setVisibility(skippable ? View.GONE : View.VISIBLE);
            // Rounds up: skip 5 at 1200 ms gives (5000 − 1200 + 999) / 1000 = 4; the floor of 1
            // avoids showing 0.
            videoLayout.getTellalinSkipText().setText("Skip in " + Math.max(1, (skip * 1000 - position + 999) / 1000));
        }
        int gratifyAt = campaign().getGratificationTime();
        // A gratification time of 10 gratifies on the first tick at or past 10000 ms; gratify
        // itself ignores repeats.
        if (gratifyAt > 0 && position >= gratifyAt * 1000L) gratify();
        // Each tick offers the engine the current position in ms, but only while no gesture runs.
        if (gestures != null && !gestures.isGestureActive()) gestures.startGestureAt(position);
        handler.postDelayed(tick, TICK_MS);
    }

    private void gratify() {
        // The flag lives on the campaign, not on this fragment.
        if (!campaign().isGratified()) {
            campaign().setGratified(true);
            adActivity().handleGratified(AdType.AD_TYPE_TELLALIN);
        }
    }

    private void onVideoCompleted() {
        // Completion after the fragment left, or a second completion, is ignored.
        if (completed || !isAdded()) return;
        completed = true;
        handler.removeCallbacks(tick);
        if (vibration != null) vibration.cancel();
        // Covers a gratification time of 0, or one that is never reached before the end.
        gratify();
        videoLayout.getTellalinSkipText().setVisibility(View.GONE);
        // The button stays visible after the end, and onBackPressed now closes the ad.
        videoLayout.getTellalinSkipButton().setVisibility(View.VISIBLE);
        adActivity().handleCompleted(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        // Pausing before super stops the tick and haptics while the fragment leaves the
        // foreground.
        pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears the tick and any posted failure or gesture runnables, so none runs after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        if (vibration != null) vibration.stop();
        if (gestures != null) {
            // The engine comes from AdManager instead of being made here, so its session is
            // stopped and this listener detached.
            if (gestures.isGestureActive()) gestures.stopGestureSession();
            gestures.setListener(null);
            gestures = null;
        }
        if (player != null) {
            // After release the field is nulled, so later callbacks and the surface callbacks skip
            // the player.
            player.release();
            player = null;
        }
        if (videoLayout != null) videoLayout.dismissActionBar();
        super.onDestroyView();
    }

    @Override
    public void pause() {
        handler.removeCallbacks(tick);
        // The play button appears only when something was playing; the tick and haptics stop in
        // every case.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            videoLayout.getOSPlayButton().setVisibility(View.VISIBLE);
        }
        if (vibration != null) vibration.cancel();
    }

    /**
     * Plays on unless the window has lost focus, the video has ended, or a gesture or the info
     * pop-up is on screen.
     */
    @Override
    public void resume() {
        if (player == null || !prepared || completed || ended || !windowFocused) return;
        // A running gesture or an open pop-up keeps the video paused, even against focus or
        // activity resumes.
        if (gestures != null && gestures.isGestureActive()) return;
        if (videoLayout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE) return;
        videoLayout.getOSPlayButton().setVisibility(View.GONE);
        videoLayout.getTellalinIdleText().setVisibility(View.INVISIBLE);
        // Start only when not playing, so repeated resumes do not restart the player.
        if (!player.isPlaying()) player.start();
        if (vibration != null) {
            vibration.attachPlayer(player);
            vibration.resume();
        }
        // The first real start is the moment the ad counts as displayed, reported once.
        if (!displayed) {
            displayed = true;
            adActivity().handleDisplayed(AdType.AD_TYPE_TELLALIN);
        }
        // Removing before posting keeps a single tick chain, so repeated resumes do not double the
        // rate.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void setWindowFocused(boolean focused) {
        // Only stored; the caller follows with onWindowFocusLost or the focus listener.
        windowFocused = focused;
    }

    public void onWindowFocusLost() {
        pause();
        // The idle text marks a pause by focus loss mid-video; resume hides it again.
        if (videoLayout != null && prepared && !completed) videoLayout.getTellalinIdleText().setVisibility(View.VISIBLE);
    }

    /**
     * The guards in resume still apply, so a finished or ended video stays put.
     */
    public void onActivityCancelled() {
        resume();
    }

    /**
     * Back (like the skip button) closes the ad after the end and skips it once the skip offset has
     * passed; before that it does nothing.
     */
    public void onBackPressed() {
        if (ended) return;
        if (completed) {
            ended = true;
            close(AdType.AD_TYPE_TELLALIN);
        } else if (isSkippable()) {
            ended = true;
            // Playback and haptics stop before the skip is reported.
            pause();
            adActivity().handleSkipped(AdType.AD_TYPE_TELLALIN);
        }
    }

    /**
     * The video waits while a gesture is shown.
     */
    private final class GestureListener implements GestureManager.GestureListener {
        private void onMain(Runnable r) {
            // Engine callbacks are moved to the main thread, so pause and resume touch the player
            // and views there.
            handler.post(r);
        }

        @Override
        public void onGestureStarted() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
        }

        @Override
        public void onGestureStopped() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // A gesture may end after the fragment has left; resume then is skipped.
                    if (isAdded()) resume();
                }
            });
        }

        @Override
        public void onInitialized() {
            Logger.d("gestures ready");
        }

        @Override
        public void onGestureSucceeded(String gesture) {
            Logger.d("gesture " + gesture + " succeeded");
        }

        @Override
        public void onGestureFailed(String gesture) {
            Logger.d("gesture " + gesture + " failed");
        }

        @Override
        public void onInitFailed(String msg) {
            Logger.e(msg);
        }
    }
}
