// Stand-in for the com.applovin ad network's ad service: each loadNextAdForZoneId waits as a pending
// request until a test or an example plays the network and answers the oldest one, with an ad for
// that request's zone (answerWithAd) or a failure code (answerWithError).
package com.applovin.sdk;

import java.util.ArrayDeque;
import java.util.Deque;

public class AppLovinAdService {
    private static final class Request {
        final String zoneId;
        final AppLovinAdLoadListener listener;

        Request(String zoneId, AppLovinAdLoadListener listener) {
            this.zoneId = zoneId;
            this.listener = listener;
        }
    }

    private final Deque<Request> pending = new ArrayDeque<>();

    public synchronized void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        pending.add(new Request(zoneId, listener));
    }

    /** Answers the oldest pending request with an ad of its zone; false when none is pending. */
    public boolean answerWithAd() {
        Request request = next();
        if (request == null) {
            return false;
        }
        request.listener.adReceived(new AppLovinAd(request.zoneId));
        return true;
    }

    /** Fails the oldest pending request with errorCode; false when none is pending. */
    public boolean answerWithError(int errorCode) {
        Request request = next();
        if (request == null) {
            return false;
        }
        request.listener.failedToReceiveAd(errorCode);
        return true;
    }

    private synchronized Request next() {
        return pending.poll();
    }
}
