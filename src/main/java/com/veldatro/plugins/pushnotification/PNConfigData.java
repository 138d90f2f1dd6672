package com.veldatro.plugins.pushnotification;

/**
 * Night-time rule for local notifications, sent by the game as JSON: notifications appear between
 * shouldAppearAfterInHours and shouldAppearBeforeInHours, spread rescheduleTimeGapInMinutes apart.
 */
public class PNConfigData {
    public int shouldAppearAfterInHours;
    public int shouldAppearBeforeInHours;
    public int rescheduleTimeGapInMinutes;

    @Override
    public String toString() {
        return "PNConfigData{after=" + shouldAppearAfterInHours + ", before=" + shouldAppearBeforeInHours
                + ", gapInMinutes=" + rescheduleTimeGapInMinutes + "}";
    }
}
