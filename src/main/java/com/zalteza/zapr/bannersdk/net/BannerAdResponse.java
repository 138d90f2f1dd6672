package com.zalteza.zapr.bannersdk.net;

import java.util.List;

/**
 * Ad server answer for a banner or interstitial; errorCode -1 means no error.
 */
public class BannerAdResponse {

    public int errorCode = -1;
    public String errorDesc;
    public String adm;
    public List<String> impressionTrackers;
    public List<String> clickTrackers;
}
