package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tellalin.nexagemraid.MraidViewListener;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.base.BaseBannerView;

/**
 * The view of an MRAID banner: a web view with the creative, an info button and its pop-up.
 * Once attached it loads its controller's campaign creative and reports onBannerLoaded when the
 * page has finished loading.
 */
public class TellalinMRAIDViewLayout extends FrameLayout {
    public WebView[] webViews;
    private final WebView webView;
    private final ImageButton infoButton;
    private final FrameLayout infoPopup;
    private MraidViewListener viewListener;
    private BaseBannerView controller;
    private boolean loaded = false;

    public TellalinMRAIDViewLayout(Context context, boolean isBanner) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (viewListener != null && !loaded) {
                    loaded = true;
                    viewListener.onBannerLoaded(TellalinMRAIDViewLayout.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && viewListener != null)
                    viewListener.onBannerLoadFailed(TellalinMRAIDViewLayout.this, String.valueOf(error.getDescription()));
            }
        });
        webViews = new WebView[]{webView};
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        infoButton = new ImageButton(context);
        infoButton.setTag("tellalin_tag_trigger_info_button");
        infoButton.setImageResource(android.R.drawable.ic_dialog_info);
        infoButton.setBackgroundColor(Color.TRANSPARENT);
        infoButton.setVisibility(GONE);
        addView(infoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        infoPopup = new FrameLayout(context);
        infoPopup.setTag("tellalin_tag_info_pop_up");
        infoPopup.setBackgroundColor(Color.argb(230, 255, 255, 255));
        infoPopup.setVisibility(GONE);
        addView(infoPopup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListeners(MraidViewListener viewListener, BaseBannerView controller) {
        this.viewListener = viewListener;
        this.controller = controller;
        infoButton.setOnClickListener(controller);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdCampaign campaign = controller == null ? null : controller.getAdCampaign();
        if (campaign != null && !loaded) webView.loadUrl(campaign.getInterstitialCreative(getContext()).trim());
    }

    public WebView getWebView() {
        return webView;
    }

    public void showInfoButton() {
        infoButton.setVisibility(VISIBLE);
    }

    public ImageButton getImgBtnTriggerInfoPopUp() {
        return infoButton;
    }

    public View getTellalinInfoPopupView() {
        return infoPopup;
    }

    public void closeInfoPopup() {
        infoPopup.setVisibility(GONE);
    }

    /**
     * Stops the page and tells the listener the banner is gone.
     */
    public void release() {
        webView.stopLoading();
        if (viewListener != null) viewListener.onBannerUnloaded(this);
    }

    public void cleanup() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }

    public void destroy() {
        webView.destroy();
    }
}
