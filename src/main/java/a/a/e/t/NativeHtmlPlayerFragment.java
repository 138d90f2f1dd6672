/*
 * Shows an AdCampaign's native HTML creative in a JavaScript-enabled WebView built in
 * onCreateView; the campaign must be in the arguments under AD_CAMPAIGN before the view is
 * created. Creating the view marks the fragment in use and asks the host to set its touch
 * listener. Views forwards viewability to the page's MRAID script, and release stops the page,
 * optionally destroys it, and optionally frees the fragment.
 */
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
 * Native HTML player: the campaign's creative in a web view. inUse = player in use.
 */
public class NativeHtmlPlayerFragment extends Fragment {

    /**
     * The layout hosting the player.
     */
    public interface TouchListenerHost {
        void setTouchListener();
    }

    /**
     * The web view and its viewability.
     */
    public static class Views {
        public WebView webView;
        /**
         * -1 until setViewable is first called.
         */
        private int viewable = -1;

        public void setViewable(int viewable) {
            this.viewable = viewable;
            // Only 0 counts as viewable: setViewable(0) runs fireViewableChange(true) and any
            // other value sends false; "window.mraid &&" skips the call on pages without mraid,
            // and with no web view only the value is stored.
            if (webView != null)
                webView.evaluateJavascript("window.mraid && mraid.fireViewableChange(" + (viewable == 0) + ");", null);
        }
    }

    public Views views;
    public boolean inUse = false;
    private TouchListenerHost listener;

    public void setListener(TouchListenerHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        views = new Views();
        views.webView = new WebView(context);
        views.webView.getSettings().setJavaScriptEnabled(true);
        // The creative string is trimmed and passed to loadUrl.
        views.webView.loadUrl(campaign.getNativeHtmlCreative(context).trim());
        inUse = true;
        // The listener only takes effect if it is set before the view is created.
        if (listener != null) listener.setTouchListener();
        return views.webView;
    }

    /**
     * Stops the page; released = the player may be used again.
     */
    public void release(boolean released, boolean removed) {
        if (views != null && views.webView != null) {
            views.webView.stopLoading();
            // Only a removed player's web view is destroyed; stopLoading alone leaves it usable,
            // and inUse is cleared only when released, whether or not it was removed.
            if (removed) views.webView.destroy();
        }
        if (released) inUse = false;
    }
}
