/*
 * Fetches the app's ad-network list once for any number of subscribers. subscribe starts a single
 * shared request when none is in flight and records each distinct listener; when the task
 * finishes, notifyListeners empties the list, clears the shared instance and calls each recorded
 * listener with the parsed networks or a failure message. The response is parsed into
 * AdNetworkInfo entries, which are then turned into AdNetwork objects.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.parser.AdNetworkParser;
import com.tellalin.sdk.utils.UrlEncoder;

import java.util.ArrayList;
import java.util.List;

public final class GetAdNetworksTask extends BaseRequestTask<List<AdNetwork>> {

    /**
     * The request in flight, or null; guarded by the class lock together with listeners.
     */
    private static GetAdNetworksTask instance = null;
    private static List<AdNetworksListener> listeners = new ArrayList<>();

    private String appId;
    private String appKey;
    private String lastError = "";

    private GetAdNetworksTask(Context context, String appId, String appKey) {
        super(context);
        this.appId = appId;
        this.appKey = appKey;

        Logger.d("GetAdNetworksTask is ready to execute!");
    }

    /**
     * A listener added while a request runs gets that request's result, and the appId and appKey
     * of later calls are ignored until it ends. The contains check means the same listener is
     * recorded and called once.
     */
    public synchronized static void subscribe(Context context, String appId, String appKey, AdNetworksListener listener) {
        if (instance == null) {
            instance = new GetAdNetworksTask(context, appId, appKey);
            instance.execute();
        }
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    private void notifyListeners(List<AdNetwork> adNetworks) {
        if (listeners == null) {
            Logger.d("no subscribing resultDelegates for GetAdNetworksTask, cannot notify result!");
        } else {
            List<AdNetworksListener> snapshot;
            // Copying and clearing under the class lock means a subscribe made during the
            // callbacks starts a fresh request instead of joining the finished one; the callbacks
            // themselves run outside the lock.
            synchronized (GetAdNetworksTask.class) {
                snapshot = new ArrayList<>(listeners);
                listeners.clear();
                instance = null;
            }
            for (AdNetworksListener listener : snapshot) {
                if (listener != null) {
                    // A null list stands for any failure; lastError is appended to the message and
                    // stays empty when the request threw before parsing.
                    if (adNetworks != null)
                        listener.onSuccess(adNetworks);
                    else
                        listener.onFailure("failed to get ad-networks " + lastError);
                }
            }
        }
    }

    @Override
    protected List<AdNetwork> parseResponse(String response) {
        return parseNetworks(response);
    }

    @Override
    protected String getUrl() {
        return UrlEncoder.getBaseUrl() + "AdNetworksV2?";
    }

    protected void notifyResult(List<AdNetwork> result) {
        notifyListeners(result);
    }

    @Override
    protected String getParameters() {
        return UrlEncoder.buildAdNetworksParams(context, appId, appKey);
    }

    protected List<AdNetwork> parseNetworks(String response) {
        List<AdNetwork> adNetworks = null;
        try {
            List<AdNetworkInfo> adNetworkInfos = AdNetworkParser.parseAdNetworkInfo(context, response);
            // An empty or null info list leaves the result null, which is reported as a failure
            // with no error text.
            if (adNetworkInfos != null && !adNetworkInfos.isEmpty()) {
                adNetworks = AdNetworkParser.createAdNetworks(context, adNetworkInfos);
            }
        } catch (TellalinException e) {
            lastError = e.getMessage();
            Logger.e(lastError);
        } catch (Exception e) {
            lastError = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.printStackTrace("Ad Network request failed ", e);
        }
        return adNetworks;
    }

    @Override
    protected RequestMethodType getMethodType() {
        return RequestMethodType.GET;
    }

    @Override
    protected void onPostExecute(List<AdNetwork> result) {
        notifyResult(result);
    }

    public interface AdNetworksListener extends ResultCallback<List<AdNetwork>, String> {
    }
}
