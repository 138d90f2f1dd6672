package com.greedygame.android.core.ui;

import com.greedygame.android.commons.utilities.Logger;

/**
 * Developer messages about the SDK's state: show for state changes, log for the game's calls.
 */
public class UiMessage {

    public static void show(String message) {
        Logger.i("UiMsg", message);
    }

    public static void log(String message) {
        Logger.d("UiMsg", message);
    }
}
