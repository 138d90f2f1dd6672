/*
 * Player settings whose defaults are no skip time, audio on and the back button enabled. Parsers
 * passes these getters as fallbacks, so a missing JSON key keeps these values.
 */
package com.tellalin.sdk.models;

/**
 * How the publisher wants the ad player to behave.
 */
public class TellalinAdViewConfig {
    /**
     * In seconds, as Parsers documents for defaultSkipTime.
     */
    private int defaultSkipTime = 0;
    private boolean audioEnabled = true;
    private boolean backButtonDisabled = false;

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }
}
