package com.tellalin.igaservice;

import android.content.Context;

/**
 * Where the in-game ad assets of a screen are fetched from.
 */
public interface IGAServiceProvider {
    String getAssetsUrl(Context context, String screenName);
}
