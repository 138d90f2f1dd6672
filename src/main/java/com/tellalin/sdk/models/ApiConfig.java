/*
 * Serializable holder for one endpoint's URL, parameter template and request method. All three are
 * set in the constructor and only read through getters, and CampaignModel reuses the holder for
 * registry entries.
 */
package com.tellalin.sdk.models;

import com.tellalin.sdk.net.RequestMethodType;

import java.io.Serializable;

/**
 * A server endpoint given by the config: its URL, parameter template and method.
 */
public class ApiConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String parameters;
    private RequestMethodType requestMethod;

    public ApiConfig(String url, String parameters, RequestMethodType requestMethod) {
        this.url = url;
        this.parameters = parameters;
        this.requestMethod = requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getParameters() {
        return parameters;
    }

    public RequestMethodType getRequestMethod() {
        return requestMethod;
    }
}
