/*
 * Tests InternalResponseListener, which is bound to one Command and delivers replies to
 * OnResponse(Command, boolean, JSONObject). Each call is stored in calls as {command, error,
 * json}. One test posts a PushDeliveredCommand through HTTPAsyncTask to a local AnalyticsServer,
 * whose URL is passed in a system property, and reads the parsed reply. The other test feeds raw
 * strings to the listener directly.
 */
package com.landetor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landetor.sdk.protocol.commands.Command;
import com.landetor.sdk.protocol.commands.PushDeliveredCommand;
import com.landetor.sdk.util.net.HTTPAsyncTask;
import com.landetor.stub.AnalyticsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternalResponseListenerTest {
    private final Command command = new PushDeliveredCommand("spring");
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Only the JSON overload is overridden here. The string overload used in the second test
     * reaches this method, as the recorded entries show.
     */
    private final InternalResponseListener listener = new InternalResponseListener(command) {
        @Override
        public void OnResponse(Command cmd, boolean error, JSONObject response) {
            calls.add(new Object[] {cmd, error, response});
        }
    };

    @Test
    public void commandPostedToTheServerComesBackAsJson() throws Exception {
        // The server echoes this index back as "order", and the test checks for 4 further down.
        command.SetIndex(4);
        try (AnalyticsServer server = new AnalyticsServer()) {
            System.setProperty(HTTPAsyncTask.SERVER_URL_PROPERTY, server.url());
            // The 10-second get waits for the background request to finish. The looper idle then
            // delivers the result that the task posts to the main thread.
            new HTTPAsyncTask(command, listener).execute().get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Clearing the property in finally keeps later tests from sending requests to this
            // closed server.
            System.clearProperty(HTTPAsyncTask.SERVER_URL_PROPERTY);
        }
        assertSame(command, calls.get(0)[0]);
        assertEquals(false, calls.get(0)[1]);
        JSONObject response = (JSONObject) calls.get(0)[2];
        assertEquals("pushDelivered", response.getString("event"));
        assertEquals(4, response.getLong("order"));
    }

    @Test
    public void invalidJsonGivesNullAndKeepsTheErrorFlag() {
        // "<html>busy</html>" is not valid JSON, so the response arrives as null while the error
        // flag stays false. The second call keeps its true flag. Although cmd is passed as null,
        // both recorded commands are the bound one.
        listener.OnResponse(null, false, "<html>busy</html>");
        listener.OnResponse(null, true, "busy");
        assertEquals(2, calls.size());
        for (int i = 0; i < 2; i++) {
            assertSame(command, calls.get(i)[0]);
            assertEquals(i == 1, calls.get(i)[1]);
            assertNull(calls.get(i)[2]);
        }
    }
}
