package com.tellalin.sdk.userinterface.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.nexagemraid.AdWebViewListener;
import com.tellalin.sdk.userinterface.base.BaseBannerView;
import com.tellalin.sdk.utils.StringUtils2;

/**
 * A web view showing an ad page. The page reaches its listener on load (onPageLoaded()), on a link
 * (onLinkOpened(url)), and from script through window.tellalin.resume() (onResumeRequested()),
 * pause() (onPauseRequested()) and close() (onCloseRequested()).
 */
public class TellalinAdWebView {
    private final WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdWebViewListener listener;
    private BaseBannerView banner;
    private boolean loaded = false;

    /**
     * scrollable: whether the page scrolls; adType tags the view as "tellalin_tag_web_view_" + adType.
     */
    public TellalinAdWebView(Context context, boolean scrollable, int adType) {
        webView = new WebView(context);
        webView.setTag("tellalin_tag_web_view_" + adType);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached cards and videos are local files.
        webView.getSettings().setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(scrollable);
        webView.setHorizontalScrollBarEnabled(scrollable);
        if (!scrollable) webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.addJavascriptInterface(new Bridge(), "tellalin");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loaded && listener != null) {
                    loaded = true;
                    listener.onPageLoaded();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A link of a loaded page leaves the ad: the listener (and a banner) handle it.
                if (!loaded) return false;
                if (listener != null) listener.onLinkOpened(request.getUrl().toString());
                if (banner != null) banner.onClick(webView);
                return true;
            }
        });
    }

    public void setListener(AdWebViewListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return webView;
    }

    public void setBackgroundColorResource(int colorRes) {
        webView.setBackgroundColor(webView.getContext().getResources().getColor(colorRes));
    }

    /**
     * Shows html (with url as its base) or, without html, the page at url. A banner, when given,
     * hears the clicks on the page's links.
     */
    public void loadAd(String html, String url, BaseBannerView banner) {
        this.banner = banner;
        loaded = false;
        if (StringUtils2.isNotEmpty(html)) webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        else if (StringUtils2.isNotEmpty(url)) webView.loadUrl(url.trim());
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void destroy() {
        listener = null;
        webView.destroy();
    }

    private final class Bridge {
        @JavascriptInterface
        public void resume() {
            post(1);
        }

        @JavascriptInterface
        public void pause() {
            post(2);
        }

        @JavascriptInterface
        public void close() {
            post(3);
        }

        private void post(final int what) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    if (what == 1) listener.onResumeRequested();
                    else if (what == 2) listener.onPauseRequested();
                    else listener.onCloseRequested();
                }
            });
        }
    }
}
