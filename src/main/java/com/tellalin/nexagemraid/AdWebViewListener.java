package com.tellalin.nexagemraid;

/**
 * Listener of a TellalinAdWebView: onPageLoaded() the page has loaded, onLinkOpened(url) the page
 * opens a link, onResumeRequested() the page asks the host to resume, onPauseRequested() to pause,
 * onCloseRequested() to close.
 */
public interface AdWebViewListener {
    void onPageLoaded();

    void onLinkOpened(String url);

    void onResumeRequested();

    void onPauseRequested();

    void onCloseRequested();
}
