package com.zalteza.zapr.bannersdk;

/**
 * Events of the in-app browser that shows an ad's landing page.
 */
public interface InAppBrowserEventListener {

    void inAppBrowserClosed();

    void openingUrlInnativeBrowser(String url);
}
