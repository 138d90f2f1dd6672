/*
 * Tests for the event command classes. For each one, check() sets order 3, asserts the event id,
 * the order and the expected keys in getArgs(), then reloads save() output through the class's
 * JSON constructor and compares the args text. Further asserts cover extras left out when empty,
 * the conditions for sending and inputs that make getArgs() return null.
 */
package com.landetor.sdk.protocol.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landetor.sdk.LandeTor;

import java.util.Collections;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    /** getArgs() carries event, order and the given keys; the saved form reloads to the same args. */
    private static JSONObject check(Command cmd, Function<JSONObject, Command> reload, String... keys) {
        cmd.SetIndex(3);
        JSONObject args = cmd.getArgs();
        assertEquals(cmd.getID(), args.optString("event"));
        assertEquals(3, args.optLong("order"));
        for (String key : keys)
            assertTrue(key, args.has(key));
        // Compares JSON text, so after a reload every key must come back with the same value in
        // the same order.
        assertEquals(args.toString(), reload.apply(cmd.save()).getArgs().toString());
        return args;
    }

    @Test
    public void login() throws Exception {
        LoginCommand cmd = new LoginCommand("Pixel", "Maker", "prod", "brand", "dev");
        cmd.setRefUrl("utm_source=shop");
        // A new command is idle and can be sent. Moving it to WaitingResponse makes it not idle.
        assertTrue(cmd.isIdle() && cmd.canSend());
        cmd.setState(Command.State.WaitingResponse);
        assertFalse(cmd.isIdle());
        JSONObject args = check(cmd, LoginCommand::new, "device", "referrer");
        assertEquals("Pixel", args.getJSONObject("device").getString("model"));
    }

    @Test
    public void convertingNestsResourcesAndRefusesInvalidText() throws Exception {
        // Resources given as JSON text are nested under "resources" with a negative amount kept.
        // Text that is not JSON makes getArgs() return null.
        JSONObject args = check(new ConvertingCommand("{\"gold\":-10,\"gems\":1}", "forge"), ConvertingCommand::new, "place");
        assertEquals(-10, args.getJSONObject("resources").getInt("gold"));
        assertNull(new ConvertingCommand("gold=-10", "forge").getArgs());
    }

    @Test
    public void purchaseLeavesOutEmptyExtras() {
        PurchaseCommand cmd = new PurchaseCommand("gems10", "USD", "play", 1.99);
        cmd.SetTransactionID("t-1");
        cmd.SetReceipt("r-1");
        cmd.setCampaign("spring");
        check(cmd, PurchaseCommand::new, "currency", "price", "store", "product", "verify", "transactionId", "receipt", "camp");
        PurchaseCommand bare = new PurchaseCommand("gems10", "USD", "play", 1.99);
        // Empty strings for transaction, receipt and campaign leave those keys out of the args
        // entirely.
        bare.SetTransactionID("");
        bare.SetReceipt("");
        bare.setCampaign("");
        JSONObject args = bare.getArgs();
        assertFalse(args.has("transactionId") || args.has("receipt") || args.has("camp"));
    }

    @Test
    public void receiptIsSentOnlyWithPriceAndCurrency() {
        ReceiptCommand cmd = new ReceiptCommand("t-1", "r-1").setPrice(0.99).setCurrency("EUR").setCampaign("spring");
        check(cmd, ReceiptCommand::new, "currency", "price", "receipt", "transactionId", "camp");
        assertTrue(cmd.canSend());
        // canSend needs a price above 0 and a non-empty currency. A price of 0 or an empty
        // currency blocks sending.
        assertFalse(new ReceiptCommand("t-1", "r-1").setPrice(0).setCurrency("EUR").canSend());
        assertFalse(new ReceiptCommand("t-1", "r-1").setPrice(0.99).setCurrency("").canSend());
    }

    @Test
    public void flatEvents() {
        ConsumeCommand consume = new ConsumeCommand("gold", 5, "shop", "menu");
        consume.setCampaign("spring");
        check(consume, ConsumeCommand::new, "currency", "amount", "sink", "place", "camp");
        check(new AdvActionCommand("spring", AdvActionCommand.SHOWED), AdvActionCommand::new, "adAction", "camp");
        check(new ExtAdActionCommand("net", 0.25, "rewarded", "video"), ExtAdActionCommand::new, "revenue", "type", "unitType", "platform");
        check(new PushDeliveredCommand("spring"), PushDeliveredCommand::new, "camp");
        check(new PushReactedCommand("spring"), PushReactedCommand::new, "camp");
        check(new ExternalIDCommand("social", "id-9"), ExternalIDCommand::new, "provider", "value");
        check(new ErrorCommand("boom", "at Game.run"), ErrorCommand::new, "message", "stacktrace");
    }

    @Test
    public void tokenIsEmptyWhenPushIsOff() throws Exception {
        check(new TokenCommand("tok-1", "gcm"), TokenCommand::new, "token", "provider");
        // The push setting is global, so the finally block turns it back on for later tests.
        LandeTor.SetPushNotificationEnabled(false);
        try {
            // With push off, the token is still sent, but as an empty string.
            assertEquals("", new TokenCommand("tok-1", "gcm").getArgs().getString("token"));
        } finally {
            LandeTor.SetPushNotificationEnabled(true);
        }
    }

    @Test
    public void profileNestsParams() throws Exception {
        JSONObject args = check(new ProfileCommand(Collections.singletonMap("level", (Object) 3)), ProfileCommand::new);
        assertEquals(3, args.getJSONObject("params").getInt("level"));
    }

    @Test
    public void installReferrerNeedsExtras() {
        check(new InstallReferrerCommand("src", "camp", "med", "cont", "term", Collections.singletonMap("gclid", (Object) "g1")),
                InstallReferrerCommand::new, "utm_source", "utm_campaign", "utm_medium", "utm_content", "utm_term", "extra");
        // Null extras make getArgs() return null, while the five utm values alone are not enough.
        assertNull(new InstallReferrerCommand("src", "camp", "med", "cont", "term", null).getArgs());
    }

    @Test
    public void internalInfoSendsTheExceptionAndCounts() throws Exception {
        InternalInfoCommand cmd = new InternalInfoCommand("Shop", "buy", new IllegalStateException("no store"), "high", "info");
        // One IncCount() after construction gives count 2, so a new command starts at 1.
        cmd.IncCount();
        JSONObject args = check(cmd, InternalInfoCommand::new, "stacktrace", "className", "methodName", "priority", "addInfo");
        assertEquals(2, args.getInt("count"));
        assertEquals("no store", args.getString("exception"));
    }

    @Test
    public void deviceCarriesItsEvent() {
        Device back = new Device(null, null, null, null, null);
        // A blank Device is filled through load() and returned, which takes the place of a reload
        // constructor in check().
        check(new Device("Pixel", "Maker", "prod", "brand", "dev"), json -> { back.load(json); return back; }, "model", "device");
    }

    @Test
    public void installReferrerWithoutTermOrContentSurvivesSaveAndReload() throws Exception {
        // Null term and content are accepted, and the extras still come back nested under "extra".
        JSONObject args = check(new InstallReferrerCommand("src", "camp", "med", null, null, Collections.singletonMap("gclid", (Object) "g1")),
                InstallReferrerCommand::new, "utm_source", "utm_campaign", "utm_medium", "extra");
        assertEquals("g1", args.getJSONObject("extra").getString("gclid"));
    }

    @Test
    public void receiptWithoutCurrencyIsNotSent() {
        // A currency that was never set blocks sending, just like an empty one.
        assertFalse(new ReceiptCommand("t-1", "r-1").setPrice(0.99).canSend());
    }
}
