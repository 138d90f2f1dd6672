/*
 * Plays an AdCampaign video in a VideoView subclass that records its playback state in State:
 * start sets it to 1, pause sets 2, and completion or release set 0. onCreateView builds the view,
 * sets its path from the campaign and the optional network name, marks the fragment in use and
 * asks the host to set its scroll listener. pause and resume pass through to the view and do
 * nothing before it exists. playbackStarted is only reset here, by release, and is never set to
 * true in this class.
 */
package a.a.e.t;

import android.app.Fragment;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Native video player: plays the campaign video (AD_CAMPAIGN, AD_NETWORK_INFO arguments) in a
 * VideoView. playbackStarted = playback started, inUse = player in use.
 */
public class NativeVideoPlayerFragment extends Fragment {

    /**
     * The layout hosting the player.
     */
    public interface ScrollListenerHost {
        void setScrollListener();
    }

    /**
     * Holder of the video view.
     */
    public static class Views {
        private VideoView videoView;

        public VideoView getTellalinVideoView() {
            return videoView;
        }
    }

    /**
     * Playback state: 1 = playing, 2 = paused, 0 = idle.
     */
    public static class State {
        public final Views views = new Views();
        /**
         * Package-private so the fragment's view and listeners can write it.
         */
        int state = 0;

        public int getState() {
            return state;
        }
    }

    public final State playerState = new State();
    public boolean playbackStarted = false;
    public boolean inUse = false;
    private ScrollListenerHost listener;

    public void setListener(ScrollListenerHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // start and pause are overridden so the state follows every call, whether it comes from
        // the fragment's pause and resume or from elsewhere.
        final VideoView video = new VideoView(getActivity()) {
            @Override
            public void start() {
                super.start();
                playerState.state = 1;
            }

            @Override
            public void pause() {
                super.pause();
                playerState.state = 2;
            }
        };
        playerState.views.videoView = video;
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playerState.state = 0;
            }
        });
        AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        // The network info is optional; without it an empty name is passed when building the video
        // URL.
        AdNetworkInfo info = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        // If the URL cannot be obtained, the failure is logged and the view is still returned with
        // no path, and the fragment is still marked in use.
        try {
            video.setVideoPath(campaign.getVideoUrl(getActivity(), campaign.getOfferId(), info == null ? "" : info.getName()));
        } catch (Exception e) {
            com.tellalin.sdk.debugging.Logger.printStackTrace("native video not available", e);
        }
        inUse = true;
        if (listener != null) listener.setScrollListener();
        return video;
    }

    /**
     * The video view, once created.
     */
    public VideoView getVideoView() {
        return playerState.views.videoView;
    }

    /**
     * Whether any part of the player is on screen.
     */
    public boolean isOnScreen() {
        View v = getView();
        // Null before the view is created; isShown needs every ancestor visible, and
        // getGlobalVisibleRect is false when the view is fully clipped off screen.
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    public void pause() {
        if (getVideoView() != null) getVideoView().pause();
    }

    public void resume() {
        if (getVideoView() != null) getVideoView().start();
    }

    /**
     * Stops the player; released = the player may be used again.
     */
    public void release(boolean released, boolean removed) {
        if (getVideoView() != null) getVideoView().stopPlayback();
        // The state is reset even if no view was ever created.
        playerState.state = 0;
        playbackStarted = false;
        if (released) inUse = false;
    }
}
