package com.greedygame.android.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's settings for the SDK: its ad units, its engine and which partner SDKs it ships.
 */
public class AdOptions {

    public boolean isAdmobEnabled;
    public boolean isFacebookEnabled;
    public boolean isMopubEnabled;

    private final List<String> adUnitList = new ArrayList<>();
    private final String gameEngine;
    private final String engineVersion;

    public AdOptions(List<String> adUnits, String gameEngine, String engineVersion) {
        if (adUnits != null) adUnitList.addAll(adUnits);
        this.gameEngine = gameEngine;
        this.engineVersion = engineVersion;
    }

    public List<String> getAdUnitList() {
        return adUnitList;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public String getEngineVersion() {
        return engineVersion;
    }
}
