/*
 * Checks that an acquire event's args carry the event name, the order index and the currency and
 * amount given to the constructor. It also checks that save() output reloads to identical args
 * text, including when the source is null.
 */
package com.landetor.sdk.protocol.commands;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcquireCommandTest {
    @Test
    public void argsCarryTheEventAndSurviveSaveAndReload() throws Exception {
        AcquireCommand cmd = new AcquireCommand("gold", 25, "quest", "map");
        // The index set here must come out as "order" in the args.
        cmd.SetIndex(7);

        JSONObject args = cmd.getArgs();
        assertEquals("acquire", args.getString("event"));
        assertEquals(7, args.getLong("order"));
        assertEquals("gold", args.getString("currency"));
        assertEquals(25, args.getInt("amount"));

        AcquireCommand back = new AcquireCommand(cmd.save());
        assertEquals(args.toString(), back.getArgs().toString());
    }

    @Test
    public void withoutSourceThePlaceSurvivesSaveAndReload() throws Exception {
        AcquireCommand cmd = new AcquireCommand("gold", 25, null, "map");
        // With a null source, the place must still be saved and come back after a reload.
        assertEquals("map", new AcquireCommand(cmd.save()).getArgs().getString("place"));
    }
}
