/*
 * Callback reporting that a load completed, or failed with a reason.
 */
package com.greedygame.android.core.campaign;

interface LoadListener {

    void onLoaded();

    void onLoadFailed(final String reason);
}
