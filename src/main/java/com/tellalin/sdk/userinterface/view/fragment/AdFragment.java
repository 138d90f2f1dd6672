package com.tellalin.sdk.userinterface.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tellalin.nexagemraid.AdWebViewListener;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.web.TellalinAdWebView;

/**
 * Base of the ad screens hosted by TellalinAdActivity. The campaign and network info come from the
 * arguments AD_CAMPAIGN and AD_NETWORK_INFO, else from the activity. It
 * builds the plain web screen most screens use: a web view with a close button, reporting
 * displayed when the page has loaded and finished on close (or when the page asks to close).
 */
public abstract class AdFragment extends Fragment {
    private TellalinAdWebView adWebView;

    public void pause() {
    }

    public void resume() {
    }

    protected TellalinAdActivity adActivity() {
        return (TellalinAdActivity) getActivity();
    }

    protected AdCampaign campaign() {
        Object c = getArguments() == null ? null : getArguments().getSerializable("AD_CAMPAIGN");
        return c != null ? (AdCampaign) c : adActivity().getCampaign();
    }

    protected AdNetworkInfo networkInfo() {
        Object c = getArguments() == null ? null : getArguments().getSerializable("AD_NETWORK_INFO");
        return c != null ? (AdNetworkInfo) c : adActivity().getNetworkInfo();
    }

    protected boolean argument(String name) {
        return getArguments() != null && getArguments().getBoolean(name, false);
    }

    /**
     * The page of card slot 1 (start) or 2 (end): its content URL, or with cached its copy in the
     * card cache when there is one. "" without such a card.
     */
    protected String cardPage(int slot, boolean cached) {
        AdCard card = campaign().getCard(slot);
        if (card == null) return "";
        if (!cached || networkInfo() == null) return card.getContentUrl();
        try {
            String page = card.loadContent(getActivity(), campaign().getOfferId(), networkInfo());
            return page.startsWith("/") ? "file://" + page : page;
        } catch (TellalinException e) {
            return card.getContentUrl();
        }
    }

    /**
     * A web view showing url (or HTML when it does not start with a scheme) with a close button.
     */
    protected View webScreen(String content, final AdType type) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        adWebView = new TellalinAdWebView(getActivity(), true, type.ordinal());
        adWebView.setListener(new AdWebViewListener() {
            @Override
            public void onPageLoaded() {
                if (isAdded()) adActivity().handleDisplayed(type);
            }

            @Override
            public void onLinkOpened(String url) {
                if (isAdded()) adActivity().handleClicked();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Logger.printStackTrace("no app opens " + url, e);
                }
            }

            @Override
            public void onResumeRequested() {
                resume();
            }

            @Override
            public void onPauseRequested() {
                pause();
            }

            @Override
            public void onCloseRequested() {
                close(type);
            }
        });
        String c = content == null ? "" : content.trim();
        if (c.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) adWebView.loadAd(null, c, null);
        else adWebView.loadAd(c, null, null);
        root.addView(adWebView.getAdView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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

    @Override
    public void onDestroyView() {
        if (adWebView != null) {
            adWebView.stopLoading();
            adWebView.destroy();
            adWebView = null;
        }
        super.onDestroyView();
    }

    protected void close(AdType type) {
        if (isAdded()) adActivity().handleFinished(type, true);
    }
}
