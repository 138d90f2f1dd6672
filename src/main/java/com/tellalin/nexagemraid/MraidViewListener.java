/*
 * Callbacks through which an MRAID layout reports its life cycle. Each passes the layout, so one
 * listener can serve several layouts; onResizeRequested returns a boolean answer to the resize
 * request.
 */
package com.tellalin.nexagemraid;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

/**
 * Life cycle of an MRAID layout.
 */
public interface MraidViewListener {
    void onBannerLoaded(TellalinMRAIDViewLayout layout);

    void onBannerLoadFailed(TellalinMRAIDViewLayout layout, String error);

    void onBannerExpanded(TellalinMRAIDViewLayout layout);

    void onBannerClosed(TellalinMRAIDViewLayout layout);

    void onBannerUnloaded(TellalinMRAIDViewLayout layout);

    void onBannerShown(TellalinMRAIDViewLayout layout);

    boolean onResizeRequested(TellalinMRAIDViewLayout layout, int x, int y, int width, int height);
}
