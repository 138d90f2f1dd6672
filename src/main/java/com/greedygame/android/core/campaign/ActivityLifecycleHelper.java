/*
 * Fans Android activity lifecycle events out to registered LifecycleListener objects and also
 * drives the shared RefreshManager, resuming its countdown when any activity resumes and pausing
 * it when any activity pauses. Once the constructor registers the instance with the Application,
 * every activity in the app triggers these callbacks, not just one screen. Listeners get no
 * Activity argument, so they cannot tell which activity changed state.
 */
package com.greedygame.android.core.campaign;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.greedygame.android.commons.utilities.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(14)
public final class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so each callback loop walks a snapshot: a listener added or removed from
     * inside a callback, or from another thread, takes effect on the next event and never throws
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public ActivityLifecycleHelper(@NonNull final Context context) {
        // Below API 14 nothing is registered, so no listener and no RefreshManager call ever
        // fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.d("LfcHlpr", "Lifecycle callbacks registered");
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }


    public void addListener(final LifecycleListener listener) {
        // Null is ignored so the loops never meet a null entry; adding the same listener twice
        // makes it fire twice per event.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(final LifecycleListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleListener listener : listeners) {
            listener.onCreated();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onResumed();
        }
        RefreshManager.getInstance().onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onPaused();
        }
        RefreshManager.getInstance().onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onDestroyed();
        }
    }

    public interface LifecycleListener {
        void onCreated();

        void onStarted();

        void onResumed();

        void onPaused();

        void onStopped();

        void onDestroyed();
    }
}
