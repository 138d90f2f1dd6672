/*
 * Tests that offer data parsed from JSON keeps its fields through save() and a reload, and that
 * its expiry is judged against server time rather than the device clock. offer() builds a full
 * offer whose end time is set relative to now. serverTimeBack sets server time back to now after
 * each test, so a shifted clock does not leak into other tests.
 */
package com.landetor.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.SpecialOffer;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferDataTest {
    private static JSONObject offer(long finishedIn) throws Exception {
        // finishedAt is now + finishedIn and activatedAt is one second ago. The offer is therefore
        // active, and its expiry depends only on finishedIn and the server clock.
        long now = System.currentTimeMillis();
        return new JSONObject().put("camp", "spring").put("priceFactor", 0.5).put("countFactor", 2.0)
                .put("redeemable", true).put("finishedAt", now + finishedIn).put("activatedAt", now - 1000)
                .put("payload", "p-1").put("custom", new JSONObject().put("color", "red"))
                .put("products", new JSONArray().put("gems10").put("gems50"));
    }

    @After
    public void serverTimeBack() {
        LandeTor.SetServerTime(System.currentTimeMillis());
    }

    @Test
    public void fullOfferSurvivesSaveAndReload() throws Exception {
        SpecialOfferData data = new SpecialOfferData(offer(60_000));
        data.setUsed(true);
        // Parsing the saved text must give back every checked field, including the used flag that
        // was set after the first parse.
        SpecialOfferData back = new SpecialOfferData(new JSONObject(data.save()));
        for (SpecialOfferData d : Arrays.asList(data, back)) {
            assertEquals("spring", d.getId());
            assertEquals("p-1", d.getPayload());
            assertEquals(Arrays.asList("gems10", "gems50"), d.getProducts());
            assertEquals("red", d.getCustomValues().get("color"));
            assertTrue(d.isUsed() && d.isActivated() && !d.isExpired());
        }
    }

    @Test
    public void endTimeCountsAgainstServerTime() throws Exception {
        assertFalse(new SpecialOfferData(offer(60_000)).isExpired());
        assertTrue(new SpecialOfferData(offer(-1_000)).isExpired());
        // With server time two minutes ahead, an offer ending in one minute counts as expired even
        // though the device clock has not moved.
        LandeTor.SetServerTime(System.currentTimeMillis() + 120_000);
        assertTrue(new SpecialOfferData(offer(60_000)).isExpired());
    }

    @Test
    public void missingPayloadOrDates() throws Exception {
        JSONObject noPayload = offer(60_000);
        noPayload.remove("payload");
        // Without a payload the product list comes back empty, even though products were given.
        assertTrue(new SpecialOfferData(noPayload).getProducts().isEmpty());

        JSONObject noDates = offer(60_000);
        noDates.remove("finishedAt");
        SpecialOfferData data = new SpecialOfferData(noDates);
        // Without finishedAt, getLeftTime is -1, and the offer counts as expired but still
        // activated.
        assertEquals(-1, data.getLeftTime());
        assertTrue(data.isExpired() && data.isActivated());
    }

    @Test
    public void specialOfferRules() {
        SpecialOffer offer = new SpecialOffer();
        offer.priceFactor = 1.0f;
        offer.countFactor = 1.0f;
        // A factor of exactly 1.0 counts as no factor, for both price and count.
        assertFalse(offer.hasPriceFactor() || offer.hasCountFactor());
        offer.priceFactor = 0.8f;
        offer.countFactor = 2.0f;
        assertTrue(offer.hasPriceFactor() && offer.hasCountFactor());

        offer.finishedAt = new Date(System.currentTimeMillis() + 60_000);
        // A null activation date counts as activated.
        offer.activatedAt = null;
        assertFalse(offer.isExpired());
        assertTrue(offer.isActivated());
        LandeTor.SetServerTime(System.currentTimeMillis() + 120_000);
        assertTrue(offer.isExpired());
    }
}
