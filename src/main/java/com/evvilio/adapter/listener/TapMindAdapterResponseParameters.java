package com.evvilio.adapter.listener;

import android.os.Bundle;

import java.util.Map;

/**
 * What a mediation adapter hands the SDK with each load and show: the ad unit, its parameters and
 * the user's privacy choices. Implementations are free in the nullability of the map's keys.
 */
public interface TapMindAdapterResponseParameters {
    String getAdUnitId();

    String getThirdPartyAdPlacementId();

    Bundle getServerParameters();

    Bundle getCustomParameters();

    String getBidResponse();

    String getConsentString();

    Map<String, Object> getLocalExtraParameters();

    Boolean hasUserConsent();

    Boolean isAgeRestrictedUser();

    Boolean isDoNotSell();

    boolean isTesting();
}
