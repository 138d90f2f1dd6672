package com.tellalin.sdk.models;

import java.io.Serializable;

/**
 * Campaign meta-data a card carries.
 */
public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
