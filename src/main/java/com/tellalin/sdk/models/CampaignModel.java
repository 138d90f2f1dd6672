package com.tellalin.sdk.models;

import com.tellalin.sdk.net.RequestMethodType;

/**
 * An endpoint entry of the campaign registry (e.g. "get_categories").
 */
public class CampaignModel extends ApiConfig {
    private static final long serialVersionUID = 1L;

    public CampaignModel(String url, String parameters, RequestMethodType requestMethod) {
        super(url, parameters, requestMethod);
    }
}
