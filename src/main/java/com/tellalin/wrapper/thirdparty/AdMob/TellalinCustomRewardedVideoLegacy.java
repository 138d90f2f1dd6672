/*
 * Adapts the older AdMob rewarded-video mediation calls to TellalinAds. Each request becomes a
 * Tellalin call, and each Tellalin delegate callback becomes a listener event. initialize reads a
 * JSON string from the server parameters and keeps the screen id, reward currency and debug flag
 * in fields; it also configures the Tellalin player and starts caching, and loadAd and showVideo
 * reuse those fields. Until initialize succeeds, screenId stays "Default" and context stays null,
 * so initialize has to run first. The delegate methods post results to the main looper and do
 * nothing when no listener was given.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import org.json.JSONObject;

/**
 * Bridges the older AdMob rewarded-video mediation interface to TellalinAds. The same object is
 * passed to TellalinAds as the delegate, so every Tellalin callback lands here and is forwarded to
 * videoAdListener.
 */
public class TellalinCustomRewardedVideoLegacy implements MediationRewardedVideoAdAdapter,
    TellalinAds.TellalinAdDelegate {

  public final String TAG = TellalinCustomRewardedVideoLegacy.class.getSimpleName();
  public MediationRewardedVideoAdListener videoAdListener;
  public Context context;
  public String screenId = "Default";
  public String rewardCurrency = "";
  /**
   * Reported by isInitialized(); only the successful branch of initialize sets it to true.
   */
  public boolean isInitialized;
  /**
   * Starts true so the first initialize call logs; after a successful initialize it follows the
   * DBG flag from the server JSON.
   */
  public boolean isDebug = true;

  public TellalinCustomRewardedVideoLegacy() {

  }

  @Override
  public void initialize(Context context, MediationAdRequest mediationAdRequest,
                         String parameter, MediationRewardedVideoAdListener videoAdListener,
                         Bundle serverParameters, Bundle mediationExtras) {

    try {
      if (isDebug) {
        Log.d(TAG, "Initialize wrapper");
      }
      // Without server parameters there is no JSON to read, so initialization is reported failed
      // with code 1, the same code every other failure branch in this method uses.
      if (serverParameters == null) {
        if (isDebug) {
          Log.i(TAG, "bundle is null");
        }
        if (videoAdListener != null) {
          videoAdListener.onInitializationFailed(TellalinCustomRewardedVideoLegacy.this, 1);
        }
        isInitialized = false;
        return;
      }

      String param = serverParameters.getString("parameter");
      // The || short-circuits: once the SDK reports itself initialized, checkParameters is not
      // called for this request.
      if (AdMobWrapper.isSDKInitialized() || AdMobWrapper.checkParameters(context, param)) {

        JSONObject jsonObject = new JSONObject(param);

        // Example: {"SCREEN":" s1 ","RWD":"coins"} gives screenId "s1" and rewardCurrency "coins";
        // absent keys give empty strings, DBG defaults to true and SKIP to 10.
        screenId = jsonObject.optString("SCREEN", "").trim();
        rewardCurrency = jsonObject.optString("RWD", "").trim();
        isDebug = jsonObject.optBoolean("DBG", true);
        int defaultSkipTime = jsonObject.optInt("SKIP", 10);
        AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
        // The listener is stored only here, so Tellalin callbacks reach AdMob only after a
        // successful initialize.
        this.videoAdListener = videoAdListener;
        TellalinAds.Debugging.shouldDebug(context, isDebug);
        TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
        adViewConfig.setDefaultSkipTime((defaultSkipTime));
        TellalinAds.setAdPlayerViewConfig(adViewConfig);
        this.context = context;
        this.isInitialized = true;
        AdMobWrapper.setGDPR(context);
        // Caching starts right away; its result arrives later in adCachingResult as onAdLoaded or
        // onAdFailedToLoad.
        TellalinAds.cacheAd(screenId, this);
        if (videoAdListener != null) {
          videoAdListener.onInitializationSucceeded(TellalinCustomRewardedVideoLegacy.this);
        }
      } else {
        if (videoAdListener != null) {
          videoAdListener.onInitializationFailed(TellalinCustomRewardedVideoLegacy.this, 1);
        }
      }

    } catch (Throwable t) {
      Log.e(TAG, "Failed to load ad", t);
      if (videoAdListener != null) {
        videoAdListener.onInitializationFailed(TellalinCustomRewardedVideoLegacy.this, 1);
      }
    }

  }

  @Override
  public boolean isInitialized() {
    return isInitialized;
  }

  @Override
  public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {

    try {
      if (isDebug) {
        Log.i(TAG, "Load ad from wrapper");
      }
      AdMobWrapper.setGDPR(context);
      // Reuses screenId and context from initialize; the outcome again arrives through
      // adCachingResult, and only a throw here is reported at once as failure code 1.
      TellalinAds.cacheAd(screenId, this);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to load ad", t);
      if (videoAdListener != null) {
        videoAdListener.onAdFailedToLoad(TellalinCustomRewardedVideoLegacy.this, 1);
      }
    }

  }

  @Override
  public void showVideo() {
    if (isDebug) {
      Log.i(TAG, "Show video from wrapper");
    }
    AdMobWrapper.setGDPR(context);
    // Passes this object as the delegate, so display, reward, click and close events come back to
    // the methods below.
    TellalinAds.showAd(screenId, this, null);
  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void adCachingResult(String id, final boolean status, double reward, String errorMsg) {
    if (isDebug) {
      Log.i(TAG, status ? "Ad caching completed" : "Ad caching failed " + errorMsg);
    }
    if (videoAdListener != null) {
      // Tellalin callbacks may arrive on any thread, so listener calls are posted to the main looper.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (status) {
            videoAdListener.onAdLoaded(TellalinCustomRewardedVideoLegacy.this);
          } else {
            // Failure code 3 is always sent here, whatever errorMsg Tellalin gave.
            videoAdListener.onAdFailedToLoad(TellalinCustomRewardedVideoLegacy.this, 3);
          }
        }
      });

    }
  }

  @Override
  public void adDisplayedResult(String id, final boolean status, String errorMsg) {
    if (isDebug) {
      Log.i(TAG, status ? "Ad displayed" : "Ad failed to show " + errorMsg);
    }
    if (videoAdListener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // A shown ad is reported as opened and then started; a failed show is reported only as
          // closed, with no separate error.
          if (status) {
            videoAdListener.onAdOpened(TellalinCustomRewardedVideoLegacy.this);
            videoAdListener.onVideoStarted(TellalinCustomRewardedVideoLegacy.this);
          } else {
            videoAdListener.onAdClosed(TellalinCustomRewardedVideoLegacy.this);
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
    if (videoAdListener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {

          // Rewards of zero or less are not passed on, and the amount is truncated: 2.9 becomes 2,
          // and 0.5 passes the check but gives an amount of 0.
          if (reward > 0){
            videoAdListener.onRewarded(TellalinCustomRewardedVideoLegacy.this, new RewardItem() {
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
    // The completed flag is only logged; the listener gets onAdClosed either way.
    if (videoAdListener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {

          videoAdListener.onAdClosed(TellalinCustomRewardedVideoLegacy.this);
        }
      });
    }
  }

  @Override
  public void adClicked(String id) {
    if (isDebug) {
      Log.i(TAG, "Ad clicked");
    }
    // Forwards the click with no other bookkeeping, on the main looper like the other events.
    if (videoAdListener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          videoAdListener.onAdClicked(TellalinCustomRewardedVideoLegacy.this);
        }
      });
    }

  }
}
