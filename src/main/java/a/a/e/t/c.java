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
 * VideoView. g = playback started, i = player in use.
 */
public class c extends Fragment {

    /**
     * The layout hosting the player.
     */
    public interface a_2 {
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
        public final Views q = new Views();
        int state = 0;

        public int I() {
            return state;
        }
    }

    public final State a_4 = new State();
    public boolean g = false;
    public boolean i = false;
    private a_2 listener;

    public void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final VideoView video = new VideoView(getActivity()) {
            @Override
            public void start() {
                super.start();
                a_4.state = 1;
            }

            @Override
            public void pause() {
                super.pause();
                a_4.state = 2;
            }
        };
        a_4.q.videoView = video;
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                a_4.state = 0;
            }
        });
        AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        AdNetworkInfo info = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        try {
            video.setVideoPath(campaign.getVideoUrl(getActivity(), campaign.getOfferId(), info == null ? "" : info.getName()));
        } catch (Exception e) {
            com.tellalin.sdk.debugging.Logger.printStackTrace("native video not available", e);
        }
        i = true;
        if (listener != null) listener.setScrollListener();
        return video;
    }

    /**
     * The video view, once created.
     */
    public VideoView h() {
        return a_4.q.videoView;
    }

    /**
     * Whether any part of the player is on screen.
     */
    public boolean i() {
        View v = getView();
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    public void j() {
        if (h() != null) h().pause();
    }

    public void k() {
        if (h() != null) h().start();
    }

    /**
     * Stops the player; released = the player may be used again.
     */
    public void a(boolean released, boolean removed) {
        if (h() != null) h().stopPlayback();
        a_4.state = 0;
        g = false;
        if (released) i = false;
    }
}
