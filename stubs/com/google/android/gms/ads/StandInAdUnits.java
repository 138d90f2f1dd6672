// Part of the ad-service stand-in (com.google.android.gms.ads): the one rule every stand-in ad
// format follows, decided from the ad unit id it is given, so tests and examples need no hook.
//  - no id (or an empty one): the load fails with AdRequest.ERROR_CODE_INVALID_REQUEST;
//  - an id containing "silent": the load never answers;
//  - an id containing "fail": the load fails with LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
//  - any other id fills, with the response id "resp-<id>".
//  - an id containing "paid<N>" (e.g. "fill-paid1500"): the ad reports a paid event of N micros
//    when it makes its impression.
// Results are posted to the main looper, as the real service delivers them. Each load request
// is recorded per ad unit id (loadCount), as a server records its requests.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInAdUnits {
    public interface Outcome {
        void filled(ResponseInfo info);

        void failed(LoadAdError error);
    }

    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final Pattern PAID = Pattern.compile("paid(\\d+)");

    private static final ConcurrentHashMap<String, Integer> LOADS = new ConcurrentHashMap<>();

    private StandInAdUnits() {
    }

    /** How many loads were asked for unitId. */
    public static int loadCount(String unitId) {
        return LOADS.getOrDefault(unitId, 0);
    }

    /** Posts the load result that unitId names to the main looper (nothing for a silent id). */
    public static void load(String unitId, Outcome outcome) {
        String id = unitId == null ? "" : unitId;
        LOADS.merge(id, 1, Integer::sum);
        if (id.contains("silent")) return;
        Handler main = new Handler(Looper.getMainLooper());
        if (id.isEmpty()) {
            main.post(() -> outcome.failed(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid ad unit id or size: " + unitId, DOMAIN)));
        } else if (id.contains("fail")) {
            main.post(() -> outcome.failed(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN)));
        } else {
            main.post(() -> outcome.filled(new ResponseInfo("resp-" + id)));
        }
    }

    /** Loads a full-screen ad: a fill makes the ad with make and hands it to callback. */
    public static <A> void load(String unitId, java.util.function.Function<ResponseInfo, A> make, AdLoadCallback<A> callback) {
        load(unitId, new Outcome() {
            @Override
            public void filled(ResponseInfo info) {
                callback.onAdLoaded(make.apply(info));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    /** The paid value the id names, in micros; -1 for none. */
    public static long paidMicros(String unitId) {
        Matcher m = PAID.matcher(unitId == null ? "" : unitId);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }
}
