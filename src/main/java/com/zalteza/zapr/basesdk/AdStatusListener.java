package com.zalteza.zapr.basesdk;

/**
 * Tells the app why a load request was not sent.
 */
public interface AdStatusListener {

    /**
     * @param remainingTimeInSec seconds until the next request is allowed
     */
    void adRequestBlocked(int remainingTimeInSec);

    void adAlreadyLoaded();
}
