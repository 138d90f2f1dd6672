package com.tellalin.sdk.userinterface.view.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.callback.types.AdType;

/**
 * Base of the ad screens hosted by TellalinAdActivity. It reads the campaign, config and network
 * info from the activity, and builds the plain web screen most screens use: a web view with a
 * close button, reporting displayed when the page has loaded and finished on close.
 */
public abstract class AdFragment extends Fragment {

    public void pause() {
    }

    public void resume() {
    }

    protected TellalinAdActivity adActivity() {
        return (TellalinAdActivity) getActivity();
    }

    protected AdCampaign campaign() {
        return adActivity().getCampaign();
    }

    protected AdConfig config() {
        return adActivity().getAdConfig();
    }

    protected AdNetworkInfo networkInfo() {
        return adActivity().getNetworkInfo();
    }

    protected boolean argument(String name) {
        return getArguments() != null && getArguments().getBoolean(name, false);
    }

    /**
     * A web view showing url (or HTML when it does not start with a scheme) with a close button.
     */
    protected View webScreen(String content, final AdType type) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        WebView web = new WebView(getActivity());
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            private boolean shown = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!shown && isAdded()) {
                    shown = true;
                    adActivity().handleDisplayed(type);
                }
            }
        });
        String c = content == null ? "" : content.trim();
        if (c.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) web.loadUrl(c);
        else web.loadDataWithBaseURL(null, c, "text/html", "UTF-8", null);
        root.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(getActivity());
        close.setTag("tellalin_tag_close");
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(type);
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    protected void close(AdType type) {
        if (isAdded()) adActivity().handleFinished(type, true);
    }
}
