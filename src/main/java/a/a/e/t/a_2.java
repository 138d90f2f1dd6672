package a.a.e.t;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Native HTML player: the campaign's creative in a web view. j = player in use.
 */
public class a_2 extends Fragment {

    /**
     * The layout hosting the player.
     */
    public interface a_3 {
        void setTouchListener();
    }

    /**
     * The web view and its viewability.
     */
    public static class Views {
        public WebView d_3;
        private int viewable = -1;

        public void setViewable(int viewable) {
            this.viewable = viewable;
            if (d_3 != null)
                d_3.evaluateJavascript("window.mraid && mraid.fireViewableChange(" + (viewable == 0) + ");", null);
        }
    }

    public Views b_3;
    public boolean j = false;
    private a_3 listener;

    public void a(a_3 listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        b_3 = new Views();
        b_3.d_3 = new WebView(context);
        b_3.d_3.getSettings().setJavaScriptEnabled(true);
        b_3.d_3.loadUrl(campaign.a(context).trim());
        j = true;
        if (listener != null) listener.setTouchListener();
        return b_3.d_3;
    }

    /**
     * Stops the page; released = the player may be used again.
     */
    public void a(boolean released, boolean removed) {
        if (b_3 != null && b_3.d_3 != null) {
            b_3.d_3.stopLoading();
            if (removed) b_3.d_3.destroy();
        }
        if (released) j = false;
    }
}
