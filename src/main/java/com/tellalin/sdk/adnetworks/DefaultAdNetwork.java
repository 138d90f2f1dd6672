/*
 * Adapter for an ad network that keeps at most one fetched campaign per ad config in a
 * synchronized map. It fetches a campaign with GetAdTask when none is stored, and it loads the
 * shared web view user agent before storing the campaign. It pre-downloads the campaign's media
 * files, and it shows the ad by starting TellalinAdActivity. Calls such as cacheAd, showAd and
 * showAdInContainer all go through checkAdAvailability, which reuses a stored campaign or fetches
 * and stores a new one. A campaign leaves the map when the ad is closed, when caching times out,
 * or when its main download fails. initNetwork must run before the other methods, because context
 * and networkInfo stay null until then.
 */
package com.tellalin.sdk.adnetworks;

import android.content.Context;
import android.content.Intent;

import com.tellalin.TellalinAds;
import com.tellalin.nexagemraid.WebViewSettings;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.DownloadType;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.net.DownloadFileTask;
import com.tellalin.sdk.net.GetAdTask;
import com.tellalin.sdk.net.GetHtmlTask;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.CardUtils;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.StringUtils2;
import com.tellalin.sdk.utils.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final public class DefaultAdNetwork implements AdNetwork {
  /**
   * Both fields are set only by initNetwork; every method that logs or reads the network name
   * dereferences networkInfo.
   */
  private Context                        context     = null;
  private AdNetworkInfo                  networkInfo = null;
  /**
   * Single get, put and remove calls are synchronized, but iterating values() needs the map's own
   * lock, which removeExpiredOffers takes.
   */
  private Map<AdConfig, AdCampaign>      campaigns   = Collections.synchronizedMap(new HashMap<AdConfig, AdCampaign>());
  
  /**
   * Returns null when no campaign is stored for the config; getAdVC relies on that to fall back to
   * 0.
   */
  private AdCampaign getCampaign(final AdConfig config) {
    return campaigns.containsKey(config)
           ? campaigns.get(config)
           : null;
  }
  
  /**
   * Runs off the calling thread and works through the shared AdManager.expiredOffers. For each
   * offer id it looks for a stored campaign with that id and passes it, or null, to
   * CampaignUtils.removeExpiredOffer. Ids for which that call returns true are dropped from the
   * shared collection; the others stay and are retried on the next fetch.
   */
  private void removeExpiredOffers() {
    CampaignUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        // Matching ids are gathered here and removed after the loop, so the collection is not
        // changed while it is being iterated.
        ArrayList<String> listNeedsToBeRemoved = new ArrayList<String>();
        if (AdManager.expiredOffers.size() > 0) {
          Iterator<String> it = AdManager.expiredOffers.iterator();
          while (it.hasNext()) {
            String offerID = it.next();
            Logger.d("Removing expired offer :" + offerID);
            boolean isExists = false;
            AdCampaign campaign = null;
            // Holds the map's lock for the scan, so another thread cannot put or remove entries
            // while values() is being walked.
            synchronized (campaigns) {
              Iterator<AdCampaign> itr = campaigns.values().iterator();
              while (itr.hasNext()) {
                campaign = itr.next();
                if (campaign.getOfferId().equals(offerID)) {
                  isExists = true;
                  break;
                }
              }
            }
            boolean isOfferExists = false;
            // campaign holds the last value visited even when nothing matched, so isExists decides
            // whether the matching campaign or null is passed on.
            if (isExists) {
              isOfferExists = CampaignUtils.removeExpiredOffer(context, campaign, offerID, networkInfo);
            } else {
              isOfferExists = CampaignUtils.removeExpiredOffer(context, null, offerID, networkInfo);
            }
            
            if (isOfferExists) {
              listNeedsToBeRemoved.add(offerID);
            }
          }
          AdManager.expiredOffers.removeAll(listNeedsToBeRemoved);
        }
      }
    });
    
  }
  
  // Loads the web view user agent first, then reports the given campaign result.
  private void fetchCampaign(final AdConfig config,
                             final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback, final AdCampaign campaign, final boolean success,
                             final String errorMessage) {
    new GetHtmlTask(
        context.getApplicationContext(),
        TellalinStorage.getStore(context).getUserAgentHtml(),
        new GetHtmlTask.HtmlListener() {
          
          @Override
          public void onFailure(Object data) {
            // A failed user agent load does not block the result: a successful campaign is still
            // stored and delivered, but on the failure path the loader's error replaces the
            // errorMessage passed in.
            handleFailure((String) data);
          }
          
          public void handleSuccess(String info) {
            // The user agent is a static field, so once it is set, later checkAdAvailability and
            // loadBannerAd calls skip this HTML fetch.
            WebViewSettings.userAgent = info;
            if (success) {
              putCampaign(config, campaign);
              callback.onSuccess(campaign);
            } else {
              callback.onFailure(errorMessage);
            }
          }
          
          @Override
          public void onSuccess(Object data) {
            handleSuccess((String) data);
          }
          
          public void handleFailure(String error) {
            if (success) {
              putCampaign(config, campaign);
              callback.onSuccess(campaign);
            } else {
              callback.onFailure(error);
            }
          }
          
        }).execute();
    
  }
  
  /**
   * Replaces any campaign already stored for the same config.
   */
  private void putCampaign(final AdConfig config, final AdCampaign campaign) {
    campaigns.put(config, campaign);
  }
  
  /**
   * Runs when showAd passes its availability check. Errors raised while starting the activity go
   * to AdManager.adFailedToShow and are not passed to showAd's callback.
   */
  private void startAdActivity(final AdCampaign campaign, final AdConfig config) {
    Logger.i("attempting to display ad, offerId: " + campaign.getOfferId());
    
    try {
      final Intent intent = new Intent(context, TellalinAdActivity.class);
      intent.putExtra("AD_CAMPAIGN", campaign);
      intent.putExtra("AD_CONFIG", config);
      intent.putExtra("AD_NETWORK_INFO", networkInfo);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Needed to start an activity from a context that may not be an activity, such as the
      // application context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception error) {
      AdManager.getInstance().adFailedToShow(
          config,
          "error showing ad: " + config.toStringForLog() + ", message: " + error.getMessage(),
          getAdNetworkInfo());
      
      Logger.printStackTrace(error);
    }
  }
  
  private void removeCampaign(final AdConfig config) {
    campaigns.remove(config);
  }
  
  /**
   * A stored campaign is returned at once with no network call. Otherwise the campaign comes from
   * GetAdTask and is not stored here, so callers decide whether to store it; loadBannerAd passes
   * results straight through without storing them.
   */
  private void fetchAd(final AdConfig config, final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
    Logger.i("fetching ad for slot: " + config.toStringForLog());
    final AdCampaign getCampaign = getCampaign(config);
    if (getCampaign != null) {
      Logger.i("an active ad-campaign already available!");
      callback.onSuccess(getCampaign);
    } else {
      // The adapter itself is passed to the task, which can call back into it.
      new GetAdTask(context, this, config, new GetAdTask.AdListener() {
        
        public void handleSuccess(AdCampaign campaign) {
          // Expired offer cleanup and the event flush run after the callback on both outcomes. The
          // flush happens only for the Tellalin network.
          callback.onSuccess(campaign);
          removeExpiredOffers();
          if (networkInfo.isTellalinNetwork()) {
            Tracker.flushEvents(context);
          }
        }
        
        @Override
        public void onFailure(String error) {
          callback.onFailure(error);
          removeExpiredOffers();
          if (networkInfo.isTellalinNetwork()) {
            Tracker.flushEvents(context);
          }
        }
        
        @Override
        public void onSuccess(Object data) {
          handleSuccess((AdCampaign) data);
          
        }
      }).execute();
    }
  }
  
  /**
   * On success the campaign is stored under the config before the caller is told. When the static
   * user agent is still empty, fetchCampaign loads it first and then stores and reports the
   * result. A campaign already stored is put again unchanged.
   */
  public void checkAdAvailability(final AdConfig config, final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
    Logger.i("checking ad-availability with ad-network: " + networkInfo.getName());
    
    this.fetchAd(config, new Callbacks.WithSuccessAndFailure() {
      
      public void handleSuccess(AdCampaign data) {
        if (StringUtils2.isNotEmpty(WebViewSettings.userAgent)) {
          putCampaign(config, data);
          callback.onSuccess(data);
        } else {
          fetchCampaign(config, callback, data, true, "");
        }
        
      }
      
      public void handleFailure(String error) {
        if (StringUtils2.isNotEmpty(WebViewSettings.userAgent)) {
          callback.onFailure(error);
        } else {
          fetchCampaign(config, callback, null, false, error);
        }
        
      }
      
      @Override
      public void onFailure(Object data) {
        handleFailure((String) data);
      }
      
      @Override
      public void onSuccess(Object data) {
        handleSuccess((AdCampaign) data);
      }
    });
  }
  
  /**
   * Counts stored campaigns whose non-empty form URL equals the given one, ignoring case, and
   * returns true only for two or more matches. For example, if the campaign being checked is
   * stored itself, one match is itself and gives false, while two matches give true.
   */
  public boolean isCampaignUrlShared(String campaignFormUrl) {
    int isOfferRepeat = 0;
    Iterator<AdCampaign> its = campaigns.values().iterator();
    while (its.hasNext()) {
      AdCampaign tempCard = its.next();
      if ((CampaignUtils.isNotEmpty(tempCard.getCampaignFormUrl()))) {
        if (tempCard.getCampaignFormUrl().equalsIgnoreCase(campaignFormUrl)) {
          isOfferRepeat = isOfferRepeat + 1;
        }
      }
    }
    
    if (isOfferRepeat > 1) {
      return true;
    }
    return false;
  }
  
  @Override
  public void adClosed(AdConfig config) {
    removeCampaign(config);
  }
  
  @Override
  public void cacheAd(final AdConfig config, final Callbacks.WithSuccessAndFailure<Double, String> callback) {
    Logger.i("attempting to cache ad with ad-network: " + networkInfo.getName());
    
    checkAdAvailability(config, new Callbacks.WithSuccessAndFailure() {
      
      public void handleSuccess(final AdCampaign campaign) {
        try {
          // Reads the campaign back from the map rather than using the argument;
          // checkAdAvailability has just stored it. If it was removed in between, the null
          // dereference is caught below and reported as a start failure.
          final AdCampaign adCampaign = campaigns.get(config);
          // IMA campaigns report success with 0 and download nothing.
          if (adCampaign.isIMAEnabled()) {
            Logger.i("offerId: " + adCampaign.getOfferId() + " will play via IMA");
            callback.onSuccess(0d);
          } else {
            
            // Card media of creative type 1 is downloaded in the background with no listener, so
            // its outcome never affects the callback.
            if (CardUtils.hasCard(adCampaign, 1)) {
              AdCard card = adCampaign.getCard(1);
              if (1 == card.getCreativeType()) {
                String mediaFileUrl = card.getMediaUrl();
                final String cachePath = FileUtils2.getCardCacheDirectory(AdManager.getInstance().getApplicationId());
                // The cache file name is derived from the media URL and the network name.
                String cacheFilePath = FileUtils2.getCacheFileName(mediaFileUrl, networkInfo.getName());
                boolean isFileExists = FileUtils2.isFileCached(context, mediaFileUrl, networkInfo.getName());
                if (!isFileExists) {
                  new DownloadFileTask(context, mediaFileUrl, cacheFilePath, cachePath, null).start();
                }
              }
            }
            
            // Card 2 gets the same treatment as card 1, using the same directory and naming.
            if (CardUtils.hasCard(adCampaign, 2)) {
              AdCard card = adCampaign.getCard(2);
              if (1 == card.getCreativeType()) {
                String mediaFileUrl = card.getMediaUrl();
                final String cachePath = FileUtils2.getCardCacheDirectory(AdManager.getInstance().getApplicationId());
                String cacheFilePath = FileUtils2.getCacheFileName(mediaFileUrl, networkInfo.getName());
                boolean isFileExists = FileUtils2.isFileCached(context, mediaFileUrl, networkInfo.getName());
                if (!isFileExists) {
                  new DownloadFileTask(context, mediaFileUrl, cacheFilePath, cachePath, null).start();
                }
              }
            }
            
            final String campaignFormUrl = adCampaign.getCampaignFormUrl();
            final String cachePath = FileUtils2.getVideoCacheDirectory(AdManager.getInstance().getApplicationId());
            final String cacheFilePath = FileUtils2.getCacheFileName(campaignFormUrl, networkInfo.getName());
            
            // With checkFile true, a video campaign passes only if the file named below already
            // exists and is readable; interstitial, banner and VPAID campaigns pass without a
            // file.
            if (verifyCampaignForAdConfig(config, true)) {
              Logger.i("offerId: " + adCampaign.getOfferId() + " file is already available at: " + cacheFilePath);
              callback.onSuccess(0d);
            } else {
              
              new DownloadFileTask(context, campaignFormUrl, cacheFilePath, cachePath, new DownloadFileTask.DownloadListener() {
                // Captured when the listener is built, just before start(). For example, a start
                // at 1000 ms and a finish at 4500 ms report 3500.0.
                final double startTime = System.currentTimeMillis();
                
                @Override
                public void onProgress(double progress) {
                  Logger.i("offerId: " + adCampaign.getOfferId()
                              + " file download progress: " + (int) (progress * 100) + "%");
                }
                
                @Override
                public void onFailure(Object object) {
                  handleFailure((String) object);
                }
                
                public void handleSuccess(String result) {
                  // If the campaign was removed meanwhile (closed or timed out), the caller is not
                  // notified. Saving and download tracking still run for the Tellalin network.
                  if (campaigns.get(config) != null) {
                    Logger.i("offerId: " + adCampaign.getOfferId() + " file downloaded at: " + result);
                    double time = (System.currentTimeMillis() - startTime);
                    callback.onSuccess(time);
                  }
                  if (networkInfo.isTellalinNetwork()) {
                    final String cacheLocation = result;
                    // Saving the campaign and tracking the download run in the background. A
                    // tracking exception is only logged, after the success callback has already
                    // fired.
                    CampaignUtils.runInBackground(new Runnable() {
                      @Override
                      public void run() {
                        CampaignUtils.saveDownloadedCampaign(context, adCampaign, networkInfo);
                        try {
                          Tracker.trackDownload(
                              context,
                              adCampaign.getOfferId(),
                              Integer.toString(TellalinStorage.getStore(context).getSessionCount()),
                              adCampaign.getCampaignFormUrl(),
                              cacheLocation,
                              DownloadType.VIDEO_DOWNLOAD);
                        } catch (Exception error) {
                          Logger.printStackTrace(error);
                        }
                      }
                    });
                  }
                }
                
                @Override
                public void onSuccess(Object data) {
                  handleSuccess((String) data);
                }
                
                public void handleFailure(String error) {
                  Logger.i("offerId: " + adCampaign.getOfferId() + " file failed to download! error: " + error);
                  // Dropping the campaign makes the next cacheAd fetch a fresh one instead of
                  // reusing a campaign whose file is missing.
                  removeCampaign(config);
                  callback.onFailure(error);
                }
              }).start();
            }
          }
        } catch (Exception error) {
          Logger.printStackTrace("failed to start download: ", error);
          callback.onFailure("error starting download!");
        }
      }
      
      public void handleFailure(String error) {
        callback.onFailure(error);
      }
      
      @Override
      public void onFailure(Object data) {
        handleFailure((String) data);
      }
      
      @Override
      public void onSuccess(Object data) {
        handleSuccess((AdCampaign) data);
      }
    });
  }
  
  @Override
  public void destroyBannerAd(AdConfig config) {
  }
  
  @Override
  public AdNetworkInfo getAdNetworkInfo() {
    return networkInfo;
  }
  
  @Override
  public double getAdVC(AdConfig config) {
    AdCampaign adCampaign = getCampaign(config);
    // A missing campaign counts as a value of 0.
    return adCampaign != null ? adCampaign.getVc() : 0;
  }
  
  @Override
  public void initNetwork(Context context, AdNetworkInfo adInfo) {
    this.context = context;
    this.networkInfo = adInfo;
    Logger.i("network created: " + adInfo.getName());
  }
  
  @Override
  public boolean isAdCached(AdConfig config) {
    // Only checks that a campaign is stored; whether its files are on disk is checked by
    // verifyCampaignForAdConfig.
    boolean isAdAvailable = campaigns.get(config) != null;
    Logger.i("Ad is available : " + config.toStringForLog());
    return isAdAvailable;
  }
  
  @Override
  public boolean isInitialised() {
    // Always true, whether or not initNetwork has run.
    return true;
  }
  
  @Override
  public boolean isTellalinNetwork() {
    return networkInfo.isTellalinNetwork();
  }
  
  @Override
  public void loadBannerAd(final AdConfig config,
                           final BannerUnit container,
                           final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
    // Loads the user agent first when it is empty. The fetch then proceeds whether that load
    // succeeds or fails, and its result goes straight to the caller.
    if (StringUtils2.isNotEmpty(WebViewSettings.userAgent)) {
      fetchAd(config, callback);
    } else {
      new GetHtmlTask(
          context.getApplicationContext(),
          TellalinStorage.getStore(context).getUserAgentHtml(),
          new GetHtmlTask.HtmlListener() {
            
            @Override
            public void onFailure(Object data) {
              handleFailure((String) data);
            }
            
            public void handleSuccess(String info) {
              WebViewSettings.userAgent = info;
              fetchAd(config, callback);
              
            }
            
            @Override
            public void onSuccess(Object data) {
              handleSuccess((String) data);
            }
            
            public void handleFailure(String error) {
              fetchAd(config, callback);
            }
            
          }).execute();
    }
  }
  
  @Override
  public void notifyCachingTimeout(AdConfig config) {
    Logger.i("caching timeout on ad-network: " + networkInfo.getName() + ", for " + config.toStringForLog() + "!");
    Logger.i("performing cleanup...");
    // Removing the campaign makes isAdCached false and forces a new fetch on the next cacheAd.
    removeCampaign(config);
  }
  
  @Override
  public void notifyDataConsentChanged(TellalinAds.ConsentInfo consent) {
  }
  
  @Override
  public void onBackPressed() {
  }
  
  @Override
  public void showAd(final AdConfig config, final Callbacks.WithOnlyFailure<String> callback) {
    Logger.i("attempting to show ad with ad-network: " + networkInfo.getName());
    
    checkAdAvailability(config, new Callbacks.WithSuccessAndFailure() {
      
      public void handleSuccess(AdCampaign data) {
        Logger.i("an ad is available, attempting to display it...");
        // Uses the stored campaign, which checkAdAvailability put in the map just before this
        // callback; the data argument is not used.
        startAdActivity(getCampaign(config), config);
      }
      
      public void handleFailure(String error) {
        callback.onFailure(error);
      }
      
      @Override
      public void onFailure(Object data) {
        handleFailure((String) data);
      }
      
      @Override
      public void onSuccess(Object data) {
        handleSuccess((AdCampaign) data);
      }
    });
  }
  
  @Override
  public void showAdInContainer(AdConfig config, Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
    // Stores and reports the campaign through the caller's callback but starts no activity.
    checkAdAvailability(config, callback);
  }
  
  @Override
  public boolean supportsAdConfig(AdConfig config) {
    // Requires both a matching ad format value and the network's support for the config.
    return config.adFormat.getValue() == networkInfo.getAdFormat() && networkInfo.isAdTypeSupported(config);
  }
  
  @Override
  public boolean verifyCampaignForAdConfig(AdConfig config, boolean checkFile) {
    if (!campaigns.containsKey(config)) {
      return false;
    } else {
      final AdCampaign adCampaign = campaigns.get(config);
      if ((config.adFormat == AdFormat.INTERSTITIAL || config.adFormat == AdFormat.BANNER)
          && CampaignUtils.isNotEmpty(adCampaign.getInterstitialCreative(context))) {
        return true;
      } else {
        if (adCampaign.isVPAIDAd()) {
          return true;
        } else {
          if (!checkFile) {
            return true;
          } else {
            final String campaignFormUrl = adCampaign.getCampaignFormUrl();
            final String cachePath = FileUtils2.getVideoCacheDirectory(AdManager.getInstance().getApplicationId());
            final String cacheFilePath = FileUtils2.getCacheFileName(campaignFormUrl, networkInfo.getName());
            // Built from the same directory and file name that cacheAd uses for its download, so
            // this checks that download's output.
            final String cacheLocation = FileUtils2.getCacheDirectoryPath(context, cachePath) + "/" + cacheFilePath;
            final File cacheFile = new File(cacheLocation);
            return cacheFile.exists() && cacheFile.isFile() && cacheFile.canRead();
          }
        }
      }
    }
  }
}
