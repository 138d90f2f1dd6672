/*
 * Sends the game's analytics commands (login, push token, purchase) to a local analytics server
 * whose URL reaches HTTPAsyncTask through a system property. The install-referrer callback may add
 * the referrer URL to the login command before it is sent. Every response that carries a JSON body
 * updates LandeTor's server time. The property is cleared at the end whatever happens.
 */
package com.landetor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.landetor.sdk.protocol.commands.Command;
import com.landetor.sdk.protocol.commands.LoginCommand;
import com.landetor.sdk.protocol.commands.PurchaseCommand;
import com.landetor.sdk.protocol.commands.TokenCommand;
import com.landetor.sdk.util.GCMHelper;
import com.landetor.sdk.util.InstallReferrerHelper;
import com.landetor.sdk.util.InternalResponseListener;
import com.landetor.sdk.util.net.HTTPAsyncTask;
import com.landetor.stub.AnalyticsServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's part: it sends its analytics events to the (stand-in) server and reads the answers. */
@RunWith(RobolectricTestRunner.class)
public class LandeTorExample {
    private void send(Command command) throws Exception {
        // Each command runs its own task, waits at most 10 s for the result, and then idles the
        // main looper so the response listener has run before the next command is sent.
        new HTTPAsyncTask(command, new InternalResponseListener(command) {
            @Override
            public void OnResponse(Command cmd, boolean error, JSONObject response) {
                System.out.println(cmd.getID() + " -> error=" + error + " " + response);
                // A null response leaves the server time unchanged; a response without
                // "serverTime" sets it to 0, which is optLong's default.
                if (response != null)
                    LandeTor.SetServerTime(response.optLong("serverTime"));
            }
        }).execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameSendsItsEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AnalyticsServer server = new AnalyticsServer()) {
            System.setProperty(HTTPAsyncTask.SERVER_URL_PROPERTY, server.url());

            LoginCommand login = new LoginCommand(Build.MODEL, Build.MANUFACTURER, Build.PRODUCT, Build.BRAND, Build.DEVICE);
            // The referrer URL is set on the login command only when error is false, and only if
            // the callback runs before send(login).
            new InstallReferrerHelper(app, (error, url) -> {
                System.out.println("install referrer: error=" + error + " url='" + url + "'");
                if (!error)
                    login.setRefUrl(url);
            });
            // Idling runs the referrer callback if it was posted to the main looper, ahead of the
            // login request.
            shadowOf(Looper.getMainLooper()).idle();
            send(login);
            System.out.println("server time set: " + LandeTor.GetServerTime());

            // The token returned here is sent as-is in the TokenCommand below.
            String token = new GCMHelper("4711").requestToken(app);
            System.out.println("push token: " + token);
            send(new TokenCommand(token, "gcm"));
            send(new PurchaseCommand("gems10", "USD", "play", 1.99));
        } finally {
            // Clearing the property keeps later tests in the same JVM from inheriting this
            // server's URL.
            System.clearProperty(HTTPAsyncTask.SERVER_URL_PROPERTY);
        }
    }
}
