/*
 * Receives exceptions caught while templates are drawn. TemplatesManager calls it before reporting
 * the failure.
 */
package com.greedygame.android.imageprocessing;

public interface CrashInterface {

    void onCrash(Throwable throwable);
}
