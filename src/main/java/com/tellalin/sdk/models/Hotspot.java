package com.tellalin.sdk.models;

import java.io.Serializable;

/**
 * A clickable area shown over the video from a given time.
 */
public class Hotspot implements Serializable {
    private static final long serialVersionUID = 1L;
}
