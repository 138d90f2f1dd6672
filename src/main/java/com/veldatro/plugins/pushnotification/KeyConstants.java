package com.veldatro.plugins.pushnotification;

/**
 * Marker shared by the push-notification classes.
 */
public interface KeyConstants {
}
