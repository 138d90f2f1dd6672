/*
 * A web view for WEB engagement windows, created only through its Builder, which collects the
 * context, campaign manager, preference helper and unit id before the private constructor copies
 * them. Construction turns JavaScript on, keeps navigation inside the view with a plain
 * WebViewClient and registers the Bridge, so pages later opened with loadFrameUrl can call back
 * into the SDK. The bridge reads the unit id field live, so after setUnitID a reused frame reports
 * the unit it was last given.
 */
package com.greedygame.android.core.campaign.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignManager;

/**
 * The web view of a WEB engagement window. Its page reaches the SDK through the "GreedyGame"
 * JavaScript object: sendImpression() reports the unit displayed, save(key, value) stores a value
 * in the exposed preferences.
 */
public class WebFrame extends WebView {

    private final CampaignManager campaignManager;
    private final SharedPrefHelper sharedPrefHelper;
    private String unitId;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private WebFrame(Builder builder) {
        super(builder.context);
        campaignManager = builder.campaignManager;
        sharedPrefHelper = builder.sharedPrefHelper;
        unitId = builder.unitId;
        // The bridge calls are only reachable with JavaScript on, and the interface is registered
        // here before any page loads, so the first page already sees it.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "GreedyGame");
    }

    public void loadFrameUrl(String url) {
        loadUrl(url);
    }

    public void setUnitID(String unitId) {
        this.unitId = unitId;
    }

    private class Bridge {
        @JavascriptInterface
        public void sendImpression() {
            // Every call from the page is passed straight on, so a page that calls twice triggers
            // onDisplayed twice.
            campaignManager.onDisplayed();
        }

        @JavascriptInterface
        public void save(String key, String value) {
            sharedPrefHelper.add(key, value);
        }

        @JavascriptInterface
        public String getUnitId() {
            return unitId;
        }
    }

    public static class Builder {
        private final Context context;
        private CampaignManager campaignManager;
        private SharedPrefHelper sharedPrefHelper;
        private String unitId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCampaignManager(CampaignManager campaignManager) {
            this.campaignManager = campaignManager;
            return this;
        }

        public Builder setSharedPrefHelper(SharedPrefHelper sharedPrefHelper) {
            this.sharedPrefHelper = sharedPrefHelper;
            return this;
        }

        public Builder setUnitId(String unitId) {
            this.unitId = unitId;
            return this;
        }

        /**
         * Set the campaign manager and preference helper before building, because the bridge calls
         * them without a null check.
         */
        public WebFrame build() {
            return new WebFrame(this);
        }
    }
}
