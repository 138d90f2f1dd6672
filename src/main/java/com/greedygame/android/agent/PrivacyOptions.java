package com.greedygame.android.agent;

/**
 * The game's privacy choice: ggNpa asks partners for non-personalised ads.
 */
public class PrivacyOptions {

    private final boolean ggNpa;

    public PrivacyOptions() {
        this(false);
    }

    public PrivacyOptions(boolean ggNpa) {
        this.ggNpa = ggNpa;
    }

    public boolean isGgNpa() {
        return ggNpa;
    }
}
