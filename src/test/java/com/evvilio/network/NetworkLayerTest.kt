package com.evvilio.network

import com.evvilio.standin.AdServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    private lateinit var server: AdServerStandIn

    @Before fun setUp() {
        server = AdServerStandIn.start()
        ApiClient.setBaseUrl(server.baseUrl())
        BidConfigHolder.updateImpressionReportingFlag(true)
        LoadToBidSession.reset()
    }

    @After fun tearDown() = server.close()

    private fun impression(amount: Long) = ApiUtils().callImpressionRequestAPI(
        "1", "2", "3", "Banner", "onAdLoaded", "", "admob", "SUCCESS", "req", "1", "resp-1",
        "adapter", "3.0.5", amount, "US", "320x50", "ironSource")

    /**
     * The 500 is the wait in ms that appears in the timeout message.
     */
    private fun track(timeout: Boolean = false) = if (timeout)
        LoadToBidTracker.trackTimeoutBeforeBid(null, "Rewarded", "pl", "ad", "ironSource", "3.0.5", 500)
    else LoadToBidTracker.trackLoadStarted(null, "Rewarded", "pl", "ad", "ironSource", "3.0.5")

    @Test fun impressionOmitsZeroAmountAndSendsOtherAmounts() {
        impression(0)
        val plain = server.take("/impression-v3", 5000).json()
        // An amount of 0 is left out, while 1500 is sent as the string "1500". The timestamp is
        // UTC to whole seconds with a Z suffix.
        assertFalse(plain.has("amount"))
        assertEquals("resp-1", plain["response_id"].asString)
        assertEquals("adapter", plain["adapter_name"].asString)
        assertTrue(plain["timestamp_utc"].asString.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ")))
        impression(1500)
        assertEquals("1500", server.take("/impression-v3", 5000).json()["amount"].asString)
    }

    @Test fun errorReportCarriesPlatformPartnerAndLocaleCountry() {
        val old = Locale.getDefault()
        // The country is taken from the default locale, so it is pinned to US here and restored in
        // finally for later cases.
        Locale.setDefault(Locale.US)
        try {
            ApiUtils().callErrorAPI("CFG-014", "pkg", "1.0")
            val body = server.take("/error-report", 5000).json()
            assertEquals("Android", body["platform"].asString)
            assertEquals("Admob", body["adPartner"].asString)
            assertEquals("US", body["country"].asString)
            assertEquals("CFG-014", body["errorCode"].asString)
        } finally {
            Locale.setDefault(old)
        }
    }

    @Test fun loadStartedAndTimeoutBeforeBidAreReported() {
        track()
        val started = server.take("/impression-v3", 5000).json()
        assertEquals("adRequestFromMediation", started["event"].asString)
        assertEquals("ATTEMPT", started["result"].asString)
        assertEquals("0", started["versionId"].asString)
        assertEquals("", started["evvilio_punitId"].asString)
        assertEquals("", started["appId"].asString)

        track(timeout = true)
        val timeout = server.take("/impression-v3", 5000).json()
        assertEquals("timeout before bid-request after 500ms", timeout["errorMessage"].asString)
        assertEquals("FAILURE", timeout["result"].asString)

        // Once a bid request has been marked as started, timeout tracking sends nothing, so no
        // request arrives within 500 ms.
        LoadToBidSession.markBidRequestInitiated()
        track(timeout = true)
        assertNull(server.take(500))
    }

    @Test fun disabledReportingSendsNothingAndNullKeepsTheFlag() {
        BidConfigHolder.updateImpressionReportingFlag(false)
        // null leaves the earlier false in place, so both tracking calls stay silent until the
        // flag is set to true again.
        BidConfigHolder.updateImpressionReportingFlag(null)
        track()
        track(timeout = true)
        assertNull(server.take(500))
        BidConfigHolder.updateImpressionReportingFlag(true)
        track()
        assertEquals("ATTEMPT", server.take(5000).json()["result"].asString)
    }

    @Test fun bidRequestParsesTheReplyAndFailuresNeverThrow() = runBlocking {
        // The comma-separated unit list must come back as adapters in the same order.
        val request = AdRequest("Game", "com.example.game", "fill-1,fail-2", "1.0", "1", "Android",
            "dev", "Interstitial", "US", "3.0.5", "ironSource", 1, false, null, null)
        val ok = AdRestManagerImpl().bidRequest(request) as Success
        assertTrue(LoadToBidSession.bidRequestInitiated)
        assertEquals(listOf("fill-1", "fail-2"), (ok.data as AdData).adapters!!.map { it.adUnitId })
        assertEquals("Interstitial", server.take("/bid-request", 5000).json()["adType"].asString)

        // A 500 reply becomes a Failure carrying 500. After the server closes, the failed
        // connection gives -1. In both states the impression, error and tracking calls must return
        // without throwing.
        server.failStatus = 500
        assertEquals(500, (AdRestManagerImpl().bidRequest(request) as Failure).error.errorCode)
        impression(0)
        track()
        server.close()
        assertEquals(-1, (AdRestManagerImpl().bidRequest(request) as Failure).error.errorCode)
        impression(0)
        ApiUtils().callErrorAPI("CFG-014", "pkg", "1.0")
        track()
    }
}
