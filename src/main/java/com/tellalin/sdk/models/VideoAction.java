package com.tellalin.sdk.models;

import java.io.Serializable;

/**
 * An extra action button shown with the video.
 */
public class VideoAction implements Serializable {
    private static final long serialVersionUID = 1L;
}
