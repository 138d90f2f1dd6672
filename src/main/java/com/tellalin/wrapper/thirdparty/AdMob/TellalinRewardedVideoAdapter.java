/*
 * Connects the newer AdMob mediation Adapter API to TellalinAds for rewarded ads. initialize
 * answers at once. Each loadRewardedAd stores the load callback, parses the JSON "parameter" from
 * the server parameters into the screen id, reward currency, debug flag and skip time, configures
 * Tellalin and starts caching. A successful cache result hands this object to the load callback
 * and keeps the returned MediationRewardedAdCallback, which carries all later display, reward,
 * close and click events. The shared AdMobWrapper.isSDKInitializing flag makes a cache result
 * count as an SDK-initialization result instead of a load result.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import java.util.List;

import org.json.JSONObject;

/**
 * Newer-API AdMob adapter for Tellalin rewarded ads. It acts as both the Adapter and the
 * MediationRewardedAd, and it is the Tellalin delegate.
 */
public class TellalinRewardedVideoAdapter extends Adapter implements MediationRewardedAd,
    TellalinAds.TellalinAdDelegate {

  public final String TAG = TellalinRewardedVideoAdapter.class.getSimpleName();
  public String screenId = "Default";
  public String rewardCurrency = "";
  public boolean isDebug = true;
  /**
   * Null until a cache succeeds; the display, reward, close and click callbacks drop their events
   * while it is null.
   */
  public MediationRewardedAdCallback rewardedAdCallback;
  /**
   * Raw type; it holds the load callback of the most recent loadRewardedAd call, so a newer load
   * replaces it.
   */
  public MediationAdLoadCallback videoAdListener;
  /**
   * Filled only by getAd, which stores the callback it is passed; loadRewardedAd passes null.
   */
  public InitializationCompleteCallback initializationCompleteCallback;

  /**
   * Answers at once so that the host goes on to load; SDK setup happens lazily in getAd on the
   * first load.
   */
  @Override
  public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> configurations) {
    if (isDebug){
      Log.e(TAG,"Handle Google Bug");
    }
    if (initializationCompleteCallback != null) {
      initializationCompleteCallback.onInitializationSucceeded();
    }
  }

  @Override
  public void loadRewardedAd(MediationRewardedAdConfiguration mediationAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
    try {
      if (isDebug) {
        Log.i(TAG, "Load video ad from wrapper");
      }
      // Stored before getAd so that getAd's failure branches and the later cache result can both
      // report to this load.
      this.videoAdListener = mediationAdLoadCallback;
      getAd(mediationAdConfiguration.getContext(), null, mediationAdConfiguration);
    } catch (Throwable t) {
      if (isDebug) {
        Log.e(TAG, "Failed to load ad", t);
      }
      if (videoAdListener != null) {
        videoAdListener.onFailure("Failed to load ad");
      }
    }
  }

  /**
   * Re-reads and applies the server JSON on each load that passes the check below. Example:
   * {"SCREEN":"s1","SKIP":5} gives screenId "s1", an empty reward currency, debug on and a default
   * skip time of 5.
   */
  private void getAd(Context context, InitializationCompleteCallback initializationCompleteCallback,
                     final MediationRewardedAdConfiguration mediationAdConfiguration) {

    try {
      String param = mediationAdConfiguration.getServerParameters().getString("parameter");
      // Short-circuit: checkParameters runs only while the SDK does not yet report itself
      // initialized.
      if (AdMobWrapper.isSDKInitialized() || AdMobWrapper.checkParameters(context, param)) {

        JSONObject jsonObject = new JSONObject(param);

        screenId = jsonObject.optString("SCREEN", "").trim();
        rewardCurrency = jsonObject.optString("RWD", "").trim();
        isDebug = jsonObject.optBoolean("DBG", true);
        int defaultSkipTime = jsonObject.optInt("SKIP", 10);
        AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
        this.initializationCompleteCallback = initializationCompleteCallback;
        TellalinAds.Debugging.shouldDebug(context, isDebug);
        TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
        adViewConfig.setDefaultSkipTime((defaultSkipTime));
        TellalinAds.setAdPlayerViewConfig(adViewConfig);
        AdMobWrapper.setGDPR(context);
        // Nothing is reported to the load callback here on success; the result comes back in
        // adCachingResult.
        TellalinAds.cacheAd(screenId, this);
      } else {
        if (videoAdListener != null){
          videoAdListener.onFailure("Invalid request");
        }
      }

    } catch (Throwable t) {
      if (isDebug) {
        Log.e(TAG, "Failed to load Video", t);
      }
      if (videoAdListener != null){
        videoAdListener.onFailure("Failed to load Video");
      }
    }

  }


  @Override
  public void showAd(Context context) {
    if (isDebug) {
      Log.i(TAG, "Show video from wrapper");
    }
    AdMobWrapper.setGDPR(context);
    // Shows the ad cached for the screen id of the last load that passed the check, with this
    // object as delegate.
    TellalinAds.showAd(screenId, this, null);
  }

  @Override
  public void adCachingResult(String id, final boolean status, double reward, String errorMsg) {
    try {
      // While the shared flag is set, this result counts as the end of SDK initialization. The
      // flag is cleared only if the SDK now reports itself initialized, and the init callback
      // hears success or failure. The pending load fails with errorMsg in both cases, so a fresh
      // load is needed.
      if (AdMobWrapper.isSDKInitializing) {
        if (AdMobWrapper.isSDKInitialized()) {
          AdMobWrapper.isSDKInitializing = false;
          if (initializationCompleteCallback != null){
            initializationCompleteCallback.onInitializationSucceeded();
          }
        }else {
          if (initializationCompleteCallback != null){
            initializationCompleteCallback.onInitializationFailed(errorMsg);
          }
        }
        if (videoAdListener != null) {
          videoAdListener.onFailure(errorMsg);
        }
        if (isDebug) {
          Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
        }
        return;
      }

      if (status) {
        if (isDebug) {
          Log.i(TAG, "Ad caching completed");
        }
        if (videoAdListener != null) {
          // onSuccess returns the callback for the shown ad's events, cast here because the field
          // holding the load callback is raw-typed.
          rewardedAdCallback = (MediationRewardedAdCallback) videoAdListener.onSuccess(TellalinRewardedVideoAdapter.this);
        }
      } else {
        if (isDebug) {
          Log.i(TAG, "Ad caching failed " + errorMsg);
        }
        if (videoAdListener != null) {
          videoAdListener.onFailure(errorMsg);
        }
      }
    } catch (Throwable e) {
      if (isDebug) {
        Log.e(TAG, "Failed to load ad", e);
      }


    }
  }

  @Override
  public void adDisplayedResult(String id, final boolean status, String errorMsg) {
    if (isDebug) {
      Log.i(TAG, status ? "Ad displayed" : "Ad failed to show " + errorMsg);
    }
    if (rewardedAdCallback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // Success reports opened, started and an impression in that order; a failed show is
          // reported only as closed.
          if (status) {
            rewardedAdCallback.onAdOpened();
            rewardedAdCallback.onVideoStart();
            rewardedAdCallback.reportAdImpression();
          } else {
            rewardedAdCallback.onAdClosed();
          }
        }
      });
    }
  }

  @Override
  public void adGratified(String id, final double reward) {
    if (isDebug) {
      Log.i(TAG, "Ad gratified");
    }
    if (rewardedAdCallback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // There is no amount check here: a reward of 0 still gives onUserEarnedReward, and 2.9
          // becomes an amount of 2 through the int cast.
          rewardedAdCallback.onUserEarnedReward(new RewardItem() {
            @Override
            public String getType() {
              return rewardCurrency;
            }

            @Override
            public int getAmount() {
              return (int)reward;
            }
          });
        }
      });
    }
  }

  @Override
  public void adClosed(String id, final boolean completed) {
    if (isDebug) {
      Log.i(TAG, completed ? "Ad completed" : "Ad skipped");
    }
    if (isDebug) {
      Log.i(TAG, "Ad closed");
    }
    if (rewardedAdCallback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // onVideoComplete is sent only for completed plays, and always before onAdClosed, since
          // both run in one posted task.
          if (completed) {
            rewardedAdCallback.onVideoComplete();
          }
          rewardedAdCallback.onAdClosed();
        }
      });
    }
  }

  @Override
  public void adClicked(String id) {
    if (isDebug) {
      Log.i(TAG, " video clicked");
    }
    if (rewardedAdCallback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          rewardedAdCallback.reportAdClicked();
        }
      });
    }
  }

  @Override
  public VersionInfo getSDKVersionInfo() {
    try {
      String versionString = TellalinAds.getSDKVersion();
      String[] splits = versionString.split("\\.");
      int major = Integer.parseInt(splits[0]);
      int minor = Integer.parseInt(splits[1]);
      int micro = splits.length > 2 ? Integer.parseInt(splits[2]) : 0;
      return new VersionInfo(major, minor, micro);

    } catch (Throwable t) {
      if (isDebug){
        Log.e(TAG,"SDKVersionInfo failed",t);
      }
      return new VersionInfo(8, 0, 0);
    }
  }

  @Override
  public VersionInfo getVersionInfo() {
    try {
      String versionString = TellalinAds.getSDKVersion();
      String[] splits = versionString.split("\\.");
      int major = Integer.parseInt(splits[0]);
      int minor = Integer.parseInt(splits[1]);
      // Third and fourth version parts are packed into micro
      int micro = splits.length > 3 ? (Integer.parseInt(splits[2])*100 + Integer.parseInt(splits[3]))
          : splits.length > 2 ? Integer.parseInt(splits[2])*100 : 0;
      return new VersionInfo(major, minor, micro);

    } catch (Throwable t) {
      if (isDebug){
        Log.e(TAG,"VersionInfo failed",t);
      }
      return new VersionInfo(8, 0, 0);
    }
  }
}
