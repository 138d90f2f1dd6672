/*
 * A lazily created, process-wide map from serve reference to campaign model. LinkedHashMap keeps
 * insertion order, a second put for the same reference replaces the first, and get returns null
 * for an unknown reference.
 */
package com.tellalin.sdk;

import com.tellalin.sdk.models.CampaignModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class CampaignRegistry {

    private static CampaignRegistry instance = null;
    private Map<String, CampaignModel> campaigns = new LinkedHashMap<>();

    public static synchronized CampaignRegistry getInstance() {
        if(null == instance) {
            instance = new CampaignRegistry();
        }
        return instance;
    }

    public CampaignModel get(String serveRef) {
        return campaigns.get(serveRef);
    }

    public void put(String serveRef, CampaignModel model) {
        this.campaigns.put(serveRef, model);
    }
}
