/*
 * Turns the server's network-list JSON into AdNetworkInfo records, and those into initialised
 * DefaultAdNetwork instances, one per record and in the same order. Parsing throws
 * TellalinException on unparseable JSON, a server error field or a non-numeric id.
 */
package com.tellalin.sdk.parser;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.adnetworks.DefaultAdNetwork;
import com.tellalin.sdk.exceptions.TellalinException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The network list: {"networks":[{"name","id" (decimal),"type","integrationType","requestUrl",
 * "adFormat" (AdFormat value),"adTypes" (1 rewarded | 2 non-rewarded),"tellalin" (bool)}]}, or
 * {"error":"text"}. Entries are kept in server order (the waterfall order).
 */
public final class AdNetworkParser {
    /**
     * Holds static methods only; the private constructor prevents instantiation.
     */
    private AdNetworkParser() {
    }

    public static List<AdNetworkInfo> parseAdNetworkInfo(Context context, String response) throws TellalinException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            throw new TellalinException("invalid network list");
        }
        // An error field wins even when a networks array is also present.
        if (json.has("error")) throw new TellalinException(json.optString("error"));
        JSONArray list = json.optJSONArray("networks");
        List<AdNetworkInfo> infos = new ArrayList<>();
        // A missing networks array gives an empty list, and non-object entries are skipped rather
        // than rejected.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject n = list.optJSONObject(i);
            if (n == null) continue;
            String id = n.optString("id");
            // One bad id rejects the whole list, not just that entry: "12" passes, while "" or
            // "1a" throws.
            if (!id.matches("\\d+")) throw new TellalinException("invalid network id: " + id);
            // Missing fields default to type 1, adFormat 1, adTypes 3 (both the 1 and 2 bits) and
            // tellalin true.
            infos.add(new AdNetworkInfo(n.optString("name"), id, n.optInt("type", 1), n.optString("integrationType"),
                    n.optString("requestUrl"), n.optInt("adFormat", 1), n.optInt("adTypes", 3), n.optBoolean("tellalin", true)));
        }
        return infos;
    }

    public static List<AdNetwork> createAdNetworks(Context context, List<AdNetworkInfo> infos) {
        List<AdNetwork> networks = new ArrayList<>();
        for (AdNetworkInfo info : infos) {
            AdNetwork network = new DefaultAdNetwork();
            // Each network is initialised with its info before it is added.
            network.initNetwork(context, info);
            networks.add(network);
        }
        return networks;
    }
}
