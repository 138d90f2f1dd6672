package com.veldatro.plugins.pushnotification;

/**
 * Receiver of notification actions set by the game (RGPushNotification.notificationActionListener).
 */
public interface OnNotificationActionListener {
}
