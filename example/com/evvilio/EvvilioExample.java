package com.evvilio;

import com.evvilio.network.AdData;
import com.evvilio.network.AdRequest;
import com.evvilio.network.AdRestManagerImpl;
import com.evvilio.network.ApiClient;
import com.evvilio.network.ApiUtils;
import com.evvilio.network.LoadToBidTracker;
import com.evvilio.network.Success;
import com.evvilio.standin.AdServerStandIn;

import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App code using the com.evvilio SDK against its stand-in ad server; prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class EvvilioExample {
    @Test
    public void run() throws Exception {
        try (AdServerStandIn server = AdServerStandIn.start()) {
            ApiClient.setBaseUrl(server.baseUrl());

            // Network layer: reports and a bid request.
            LoadToBidTracker.trackLoadStarted(null, "Interstitial", "main", "TapMindCustomInterstitial", "ironSource", "3.0.5");
            new ApiUtils().callImpressionRequestAPI("1001", "1", "2002", "Interstitial", "revenue", "", "admob",
                    "SUCCESS", "req-1", "1", "resp-1", "TapMindCustomInterstitial", "3.0.5", 1500L, "US", "", "ironSource");
            AdRequest request = new AdRequest("Game", "com.example.game", "unit-fill-1,unit-fail-2", "1.0", "1",
                    "Android", "dev", "Interstitial", "US", "3.0.5", "ironSource", 1, false, null, null,
                    Collections.emptyList(), false);
            Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> new AdRestManagerImpl().bidRequest(request, cont));
            System.out.println("bid-request -> " + ((AdData) ((Success) result).getData()).getAdapters());
            for (int i = 0; i < 3; i++) System.out.println("server got: " + server.take(5000));
        }
    }
}
