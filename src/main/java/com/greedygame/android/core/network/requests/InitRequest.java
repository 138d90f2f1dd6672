/*
 * Fetches the campaign. send builds the body on a pool thread from SdkProperties' JSON plus a
 * "units" array of the ad units, POSTs it to the init endpoint, and decodes the answer as UTF-8.
 * One callback follows on the main thread: onSuccess with the campaign JSON or onError with a
 * RequestException. JSON and encoding errors are wrapped into that exception type.
 */
package com.greedygame.android.core.network.requests;

import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.core.config.SdkProperties;
import com.greedygame.android.core.network.NetworkFactory;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * POSTs the game's properties and ad units to &lt;base&gt;/init; the answer is the campaign JSON.
 */
public class InitRequest {

    private final InitRequestListener listener;
    private List<String> adUnits = new ArrayList<>();

    public InitRequest(InitRequestListener listener) {
        this.listener = listener;
    }

    public void setAdUnitList(List<String> units) {
        // Copies the list, so changes the caller makes afterwards do not alter the units sent.
        adUnits = new ArrayList<>(units);
    }

    public void send() {
        final NetworkFactory factory = NetworkFactory.getInstance();
        factory.execute(new Runnable() {
            @Override
            public void run() {
                String campaign = null;
                RequestException error = null;
                try {
                    String body = SdkProperties.getInstance().toJson()
                            .put("units", new JSONArray(adUnits)).toString();
                    campaign = new String(factory.request(factory.endpoint("/init"), body), "UTF-8");
                } catch (RequestException e) {
                    error = e;
                } catch (JSONException | java.io.UnsupportedEncodingException e) {
                    error = new RequestException(e.getMessage(), e);
                }
                // Final copies are needed because the anonymous Runnable can only capture locals
                // that are not reassigned.
                final String result = campaign;
                final RequestException failure = error;
                factory.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) listener.onSuccess(result);
                        else listener.onError(failure);
                    }
                });
            }
        });
    }
}
