package com.tellalin.sdk.analytics.nielsen;

import java.io.Serializable;

/**
 * Audience-measurement ids of a campaign.
 */
public class NielsenInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
