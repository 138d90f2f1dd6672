// Stand-in for com.mopub.mobileads.CustomEventRewardedVideo (mediation SDK): base of the rewarded-video
// custom events the mediation host loads by class name and drives through these methods.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {

    public abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                                  Map<String, String> serverExtras) throws Exception;

    public abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                Map<String, String> serverExtras) throws Exception;

    public abstract String getAdNetworkId();

    public abstract void onInvalidate();

    public abstract LifecycleListener getLifecycleListener();

    public abstract boolean hasVideoAvailable();

    public abstract void showVideo();
}
