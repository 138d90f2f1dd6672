/*
 * Callback told when a scheduled refresh countdown finishes, pauses or resumes.
 */
package com.greedygame.android.core.campaign;

public interface RefreshCallback {

    void onFinish();

    void onPause();

    void onResume();

}
