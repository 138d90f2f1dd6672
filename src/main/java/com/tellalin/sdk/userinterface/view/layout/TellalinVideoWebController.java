/*
 * Loads HTML ad content into a TellalinAdWebView for a TellalinVideoLayout and relays the web
 * view's callbacks to it: a loaded page triggers updateLayout, opened links and pause requests
 * pause it, resume requests resume it, and close requests are ignored.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.view.View;

import com.tellalin.nexagemraid.AdWebViewListener;
import com.tellalin.sdk.userinterface.web.TellalinAdWebView;

public class TellalinVideoWebController implements AdWebViewListener {
    private TellalinAdWebView adView;
    private TellalinVideoLayout videoLayout;

    View loadView(TellalinVideoLayout videoLayout, Context context, String html, String myUrl) {
        // Stored before the listener is registered, because every callback dereferences
        // videoLayout.
        this.videoLayout = videoLayout;
        adView = new TellalinAdWebView(context, false, 4);
        adView.setListener(this);
        View webView = adView.getAdView();
        adView.setBackgroundColorResource(android.R.color.transparent);
        adView.loadAd(html, myUrl, null);
        return webView;
    }

    @Override
    public void onPageLoaded() {
        videoLayout.updateLayout();
    }

    @Override
    public void onLinkOpened(String url) {
        videoLayout.pauseFragment();
    }

    @Override
    public void onResumeRequested() {
        videoLayout.resumeFragment();
    }

    @Override
    public void onPauseRequested() {
        videoLayout.pauseFragment();
    }

    @Override
    public void onCloseRequested() {

    }

    /**
     * Requires a prior loadView call, since adView is created only there.
     */
    void releaseAdView(){
        adView.stopLoading();
        adView.destroy();
    }
}
