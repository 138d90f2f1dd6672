package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tellalin.nexagemraid.MraidViewListener;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.base.BaseBannerView;

/**
 * The view of an MRAID banner: a web view with the creative, an info button and its pop-up.
 * Once attached it loads its controller's campaign creative and reports onBannerLoaded when the
 * page has finished loading. The page then gets an mraid object whose expand, close and resize
 * calls reach the view listener through the JavaScript interface {@link #JS_NAME}. The pop-up
 * holds a feedback form whose send button hands message and e-mail to the controller.
 */
public class TellalinMRAIDViewLayout extends FrameLayout {
    public static final String JS_NAME = "TellalinMraidNative";
    /**
     * The category of feedback sent from a banner's pop-up.
     */
    public static final String FEEDBACK_CATEGORY = "banner";
    /**
     * mraid for the creative: calls go to the native interface; the bridge's fire&lt;Event&gt;(v)
     * calls reach the listeners added with addEventListener.
     */
    private static final String MRAID_JS = "(function(){if(window.mraid)return;var n=window." + JS_NAME
            + ",l={},s='loading',m={getVersion:function(){return '2.0';},getState:function(){return s;},"
            + "expand:function(){n.expand();},close:function(){n.close();},"
            + "resize:function(x,y,w,h){n.resize(x,y,w,h);},"
            + "addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){l[e]=(l[e]||[]).filter(function(g){return g!==f;});}};"
            + "['ready','error','stateChange','sizeChange','viewableChange','keyboardChange','event',"
            + "'audioVolume','mediaEvent'].forEach(function(e){m['fire'+e.charAt(0).toUpperCase()+e.slice(1)]="
            + "function(v){if(e=='stateChange')s=v;(l[e]||[]).forEach(function(f){f(v);});};});"
            + "window.mraid=m;})();";
    public WebView[] webViews;
    private final WebView webView;
    private final ImageButton infoButton;
    private final LinearLayout infoPopup;
    private MraidViewListener viewListener;
    private BaseBannerView controller;
    private boolean loaded = false;
    private boolean failed = false;

    public TellalinMRAIDViewLayout(Context context, boolean isBanner) {
        super(context);
        webView = new WebView(context);
        webView.setTag("tellalin_tag_banner_web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (viewListener != null && !loaded && !failed) {
                    loaded = true;
                    controller.injectScript(MRAID_JS);
                    controller.fireStateChange("default");
                    controller.fireReady("");
                    viewListener.onBannerLoaded(TellalinMRAIDViewLayout.this);
                }
            }

            /**
             * A link of the loaded creative is a click on the banner; the link still loads here.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (loaded) controller.onClick(view);
                return false;
            }

            /**
             * Called for errors of the page itself (not of its parts).
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (viewListener != null)
                    viewListener.onBannerLoadFailed(TellalinMRAIDViewLayout.this, description);
            }
        });
        webView.addJavascriptInterface(new NativeCalls(), JS_NAME);
        webViews = new WebView[]{webView};
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        infoButton = new ImageButton(context);
        infoButton.setTag("tellalin_tag_trigger_info_button");
        infoButton.setImageResource(android.R.drawable.ic_dialog_info);
        infoButton.setBackgroundColor(Color.TRANSPARENT);
        infoButton.setVisibility(GONE);
        addView(infoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        infoPopup = new LinearLayout(context);
        infoPopup.setOrientation(LinearLayout.VERTICAL);
        infoPopup.setTag("tellalin_tag_info_pop_up");
        infoPopup.setBackgroundColor(Color.argb(230, 255, 255, 255));
        infoPopup.setVisibility(GONE);
        final EditText message = new EditText(context);
        message.setHint("Feedback on this ad");
        final EditText email = new EditText(context);
        email.setHint("E-mail (optional)");
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.submitFeedback(FEEDBACK_CATEGORY, message.getText().toString(), email.getText().toString());
            }
        });
        infoPopup.addView(message);
        infoPopup.addView(email);
        infoPopup.addView(send);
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
        if (campaign != null && !loaded) {
            failed = false;
            webView.loadUrl(campaign.getInterstitialCreative(getContext()).trim());
        }
    }

    /**
     * What the creative calls; the calls come on a web view thread and are handed to the main
     * thread.
     */
    private final class NativeCalls {
        @JavascriptInterface
        public void expand() {
            post(new Runnable() {
                @Override
                public void run() {
                    controller.fireStateChange("expanded");
                    viewListener.onBannerExpanded(TellalinMRAIDViewLayout.this);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            post(new Runnable() {
                @Override
                public void run() {
                    controller.fireStateChange("default");
                    viewListener.onBannerClosed(TellalinMRAIDViewLayout.this);
                }
            });
        }

        @JavascriptInterface
        public void resize(final int x, final int y, final int width, final int height) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (viewListener.onResizeRequested(TellalinMRAIDViewLayout.this, x, y, width, height))
                        controller.fireStateChange("resized");
                    else
                        controller.fireError("resize");
                }
            });
        }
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
