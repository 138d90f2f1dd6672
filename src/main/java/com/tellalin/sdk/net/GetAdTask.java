/*
 * Requests one ad campaign for a given ad network and configuration and reports it to an
 * AdListener. The URL is the network's request URL expanded by UrlEncoder with the config, no
 * separate parameters are sent, and AdCampaignParser parses the response. A null campaign stands
 * for failure, with errorMessage holding the reason.
 */
package com.tellalin.sdk.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCampaignParser;
import com.tellalin.sdk.utils.UrlEncoder;

public final class GetAdTask extends BaseRequestTask<AdCampaign> {

    private AdNetwork adNetwork;
    private AdListener listener;
    private AdConfig config;

    private String errorMessage = "";

    public GetAdTask(Context context, AdNetwork adNetwork, @NonNull AdConfig config, AdListener listener) {
        super(context);
        this.adNetwork = adNetwork;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected AdCampaign parseResponse(String response) {
        return parseCampaign(response);
    }

    @Override
    protected String getParameters() {
        return "";
    }

    @Override
    protected String getUrl() {
        String requestUrl = adNetwork.getAdNetworkInfo().getRequestUrl();

        // All query data goes into the URL here, which is why getParameters returns an empty
        // string.
        String baseUrl = UrlEncoder.buildAdUrl(context, requestUrl, config);

        if ("https://ads.example/api/".contains("testplay"))
            baseUrl = baseUrl.replace("https://ads.example/api/", "https://ads.example/api/");

        return baseUrl;
    }

    @Override
    protected RequestMethodType getMethodType() {
        return RequestMethodType.GET;
    }

    protected void notifyResult(AdCampaign result) {
        if (listener == null) {
            Logger.d("resultDelegate for GetAdTask not present, cannot notify result!");
        } else {
            // The failure message names the config through toStringForLog and appends
            // errorMessage, which stays empty when the request failed before parsing.
            if (result != null)
                listener.onSuccess(result);
            else
                listener.onFailure("failed to get ad with " + config.toStringForLog() + "! " + errorMessage);
        }
    }

    protected AdCampaign parseCampaign(String response) {
        AdCampaign campaign = null;
        try {
            campaign = AdCampaignParser.parse(response, context, adNetwork.getAdNetworkInfo(), config);

            // The raw response is stored only on campaigns with IMA enabled.
            if (campaign.isIMAEnabled()) {
                campaign.setResponse(response);
            }

        } catch (TellalinException e) {
            // A TellalinException message is passed on to the listener; any other error becomes
            // ERROR_UNKNOWN.
            errorMessage = e.getMessage();
            Logger.e(errorMessage);
        } catch (Exception e) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.printStackTrace("Ad Network request failed ", e);
        }
        return campaign;
    }

    @Override
    protected void onPostExecute(AdCampaign result) {
        notifyResult(result);
    }

    public interface AdListener extends ResultCallback<AdCampaign, String> {
    }
}
