/*
 * Callbacks from ZaprVideoAd and its player session; onAdReady comes after onResponseReceived,
 * once the media has been cached.
 */
package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

/**
 * Video ad events.
 */
public interface ZaprVideoAdEventListener {

    void onVideoAdError(int errorCode, String errorMessage);

    void onResponseReceived(VideoAdResponse adResponse);

    void onAdReady(VideoAdResponse adResponse, String adUnitId);

    void onVideoAdStarted();

    void onVideoAdClicked();

    void onVideoAdFinished();

    void onVideoPlayerClosed();
}
