/*
 * Turns the current campaign's units into on-screen engagements. As a campaign state listener it
 * caches each unit's FrameConfiguration and prebuilds WebFrame views when a campaign becomes
 * available, and drops both when it becomes unavailable. showUii and launchEngagement check the
 * SDK level, unit and campaign state, build unit_id and timing report params, then route by
 * partner name and fill type to a mediation activity, an S2S click, or a web frame shown in
 * GGWebActivity or outside the app. init must run first, since the listener methods and the launch
 * path use the stored context and CampaignManager.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.widget.FrameLayout;

import com.greedygame.android.agent.Agent;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.UrlUtils;
import com.greedygame.android.core.network.AnalyticsKeys;
import com.greedygame.android.core.common.UrlHelper;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.config.FrameConfiguration;
import com.greedygame.android.core.campaign.unit.UnitConfig;
import com.greedygame.android.core.campaign.ui.web.GGWebActivity;
import com.greedygame.android.core.campaign.ui.web.WebFrame;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.reporting.events.EventTracker;
import com.greedygame.android.core.reporting.events.ReportParam;
import com.greedygame.android.core.reporting.events.ReportValue;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, reached through getInstance; the two maps below hold per-campaign state
 * that onAvailable fills and clearFrames empties.
 */
public class UiiManager implements CampaignStateListener {
	private static final String TAG = "UiiMngr";
	private Context context;
	private CampaignManager campaignManager;
	private SharedPrefHelper sharedPrefHelper;
	/**
	 * Unit id to frame configuration, filled only for units that have one; openFrame reads from
	 * here, so a unit missing from this map cannot open a frame.
	 */
	private HashMap<String, FrameConfiguration> frameConfigurations;
	/**
	 * Keyed by normalized url rather than unit id, so units sharing one url share one WebFrame; a
	 * url that normalizeUrl rejects gives a null key, which HashMap accepts.
	 */
	private HashMap<String, WebFrame> webFrames;

	private UiiManager() {
		this.frameConfigurations = new HashMap<>();
		this.webFrames = new HashMap<>();
	}

	/**
	 * The holder class is loaded on the first call, so the instance is created lazily and once,
	 * with class initialization giving thread-safe publication.
	 */
	public static UiiManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	@Override
	public void onFound() {

	}

	/**
	 * Replaces, not merges: the previous campaign's frames are cleared before the current
	 * campaign's assets are read, which needs init to have set campaignManager.
	 */
	@Override
	public void onAvailable(String unitId) {
		clearFrames();
		List<Asset> assets = campaignManager.getCurrentCampaign().getAssets();
		ReportValue loadTimestamp = ReportValue.of(System.currentTimeMillis());
		EventTracker.getInstance().track(EventTracker.EventType.UII_LOAD_TIMESTAMP, loadTimestamp);

		for (Asset asset : assets) {
			UnitConfig unitConfig = asset.getUnitData();
			if (unitConfig.getFrameConfiguration() != null) {
				frameConfigurations.put(unitConfig.getUnitId(), unitConfig.getFrameConfiguration());
				// Catching both Exception and Error lets one unit's failed frame be logged with
				// the campaign id while the loop goes on to the remaining assets; the
				// configuration stays cached even when the frame fails.
				try {
					createWebFrame(unitConfig.getUnitId(), unitConfig.getFrameConfiguration());
				} catch (Exception | Error e) {
					if (Agent.getInstance() != null) {
						Agent.getInstance().logException(e, false, "UiiMngr",
								CampaignManager.getInstance().getCurrentCampaign().getCampaignId());
					}
				}
			}
		}
	}

	@Override
	public void onUnavailable() {
		clearFrames();
	}

	@Override
	public void onError(String unitId) {

	}

	/**
	 * Each frame is told to stop loading before the map drops it.
	 */
	private void clearFrames() {
		frameConfigurations.clear();
		for (Map.Entry<String, WebFrame> entry : webFrames.entrySet()) {
			entry.getValue().stopLoading();
		}
		webFrames.clear();
	}


	/**
	 * Must run before any campaign callback or launch: it stores the collaborators those paths use
	 * and registers this instance for state changes.
	 */
	public void init(Context context, CampaignManager campaignManager, SharedPrefHelper sharedPrefHelper) {
		this.context = context;
		this.campaignManager = campaignManager;
		this.campaignManager.addStateListener(this);
		this.sharedPrefHelper = sharedPrefHelper;
	}

	private FrameConfiguration getFrameConfiguration(String unitID) {
		return this.frameConfigurations.get(unitID);
	}

	private void createWebFrame(String unitID, FrameConfiguration frameConfiguration) {
		if (frameConfiguration.getFrameType() == FrameConfiguration.FrameType.WEB) {
			// Only WEB frames whose url fails isValidUrl are prebuilt; a url that passes is opened
			// outside the app by openFrame, so no WebView is built for it.
			if (!UrlUtils.isValidUrl(frameConfiguration.getUrl())) {
				String url = frameConfiguration.getUrl();
				String normalizedUrl = null;
				try {
					normalizedUrl = UrlUtils.normalizeUrl(url);
				} catch (URISyntaxException e) {
					Logger.d(TAG, "[ERROR] Url exception " + e.getMessage());
				}

				// An existing frame for the same normalized url is reused; the builder gets the
				// first unit's id, and getWebFrame sets the id again later.
				if (!webFrames.containsKey(normalizedUrl)) {
					Logger.d(TAG, "New WebFrame created xfor url " + normalizedUrl);
					try {
						WebFrame webFrame = new WebFrame.Builder(context)
								.setCampaignManager(campaignManager)
								.setSharedPrefHelper(sharedPrefHelper)
								.setUnitId(unitID)
								.build();

						// The frame loads the raw url passed through UrlHelper.buildUrl; the
						// normalized form serves only as the map key.
						webFrame.loadFrameUrl(UrlHelper.buildUrl(url));
						webFrame.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
						);
						webFrames.put(normalizedUrl, webFrame);
					} catch (AndroidRuntimeException | NoClassDefFoundError androidRuntimeException) {
						Logger.d(TAG, "[ERROR] Webview crashed with PackageNotFoundException", androidRuntimeException);
					} catch (Exception exception) {
						Logger.d(TAG, "[ERROR] Webview crashed with unknown exception", exception);
					}
				}
			}
		}
	}

	/**
	 * Looks up by the same normalized key as createWebFrame and returns null when nothing was
	 * built; on a hit it sets the unit id on the shared frame, so the most recent caller's unit id
	 * wins.
	 */
	public WebFrame getWebFrame(String unitId, FrameConfiguration frameConfiguration) {
		WebFrame webFrame = null;
		String url = frameConfiguration.getUrl();
		String normalizedUrl = null;
		try {
			normalizedUrl = UrlUtils.normalizeUrl(url);
		} catch (URISyntaxException e) {
			Logger.d(TAG, "[ERROR] Uri exception " + e.getMessage());
		}

		if (webFrames.containsKey(normalizedUrl)) {
			Logger.d(TAG, "Returning Already created WebFrame for url " + normalizedUrl);
			webFrame = webFrames.get(normalizedUrl);
			webFrame.setUnitID(unitId);
		}
		return webFrame;
	}


	public void showUii(String unitID) {
		Logger.d(TAG, "ShowUII Called for " + unitID);
		launchEngagement(unitID);
	}

	public void launchEngagement(final String unitID) {
		// Below API 17 only an error is logged and nothing opens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Logger.e(TAG, "FloatUnitLayout cannot be initialized in an unsupported SDK version");
		} else {
			// Each early return logs and tracks nothing: an unknown unit, or a campaign whose last
			// state is not AVAILABLE.
			if (campaignManager.getAdUnit(unitID) == null) {
				Logger.d(TAG, "[ERROR] Asset not available for unit: " + unitID);
				return;
			}
			if (campaignManager.getLastState() != CampaignManager.CampaignState.AVAILABLE) {
				Logger.d(TAG, "[ERROR] Campaign not available.");
				return;
			}
			FrameConfiguration frameConfiguration = campaignManager.getAdUnit(unitID).getUnitData().getFrameConfiguration();
			if (frameConfiguration == null) {
				Logger.d(TAG, "[ERROR] FrameConfiguration is null");
			} else {
				// A WEB unit whose url fails isValidUrl and has no prebuilt frame is rejected here.
				// A null configuration does not return and falls through.
				WebFrame webFrame = UiiManager.getInstance().getWebFrame(unitID, frameConfiguration);
				if (frameConfiguration.getFrameType() == FrameConfiguration.FrameType.WEB && webFrame == null
						&& !UrlUtils.isValidUrl(frameConfiguration.getUrl())) {
					Logger.d(TAG, "[ERROR] Engagement Uii not ready to show for web UII");
					return;
				}
			}

			// Every route gets unit_id; time_since_unit_shown is added only when a last request
			// time is recorded, for example a last request at 1000 ms and now at 4500 ms gives
			// 3500.
			List<ReportParam> uiiTrackParams = new ArrayList<>();
			ReportParam clickParam = new ReportParam("unit_id",
					ReportValue.of(unitID));
			uiiTrackParams.add(clickParam);
			long lastRequestTimestamp = CampaignManager.getInstance().getLastRequestTime(unitID);
			long currentTime = System.currentTimeMillis();
			if (lastRequestTimestamp != 0) {
				long diffInMillis = currentTime - lastRequestTimestamp;
				ReportParam reqTimeDiffKeyParam = new ReportParam("time_since_unit_shown",
						ReportValue.of(diffInMillis));
				uiiTrackParams.add(reqTimeDiffKeyParam);
			}

			// Partner mopub, fan or admob with fill type sdk opens that network's activity; any
			// other combination with fill type s2s takes the S2S path, and everything else goes to
			// the web frame path. The admob and s2s paths open nothing when the current mediator
			// or its ad or ad data is missing.
			if (CampaignManager.getInstance().getPartnerName().equals("mopub")
					&& CampaignManager.getInstance().getFillType().equals("sdk")) {
				openMoPubActivity(unitID, uiiTrackParams);
			} else if (CampaignManager.getInstance().getPartnerName().equals("fan")
					&& CampaignManager.getInstance().getFillType().equals("sdk")) {
				openFacebookActivity(unitID, uiiTrackParams);
			}

			else if (CampaignManager.getInstance().getPartnerName().equals("admob")
					&& CampaignManager.getInstance().getFillType().equals("sdk")) {
				if (CampaignManager.getInstance().getCurrentMediator() != null &&
						CampaignManager.getInstance().getCurrentMediator().getAd() != null) {
					openAdMobActivity(unitID, uiiTrackParams);
				}
			} else {

				if (CampaignManager.getInstance().getFillType().equals("s2s")) {
					if (CampaignManager.getInstance().getCurrentMediator() != null
							&& CampaignManager.getInstance().getCurrentMediator().getAdData() != null) {
						openS2SActivity(unitID, uiiTrackParams);
					}
				} else {
					// Checked again because a null configuration passed the earlier check without
					// returning.
					FrameConfiguration configuration = campaignManager.getAdUnit(unitID).getUnitData().getFrameConfiguration();
					if (configuration == null) {
						Logger.d(TAG, "[ERROR] Engagement Uii not ready to show for web UII");
					} else {
						WebFrame webFrame = getWebFrame(unitID, configuration);
						if (configuration.getFrameType() == FrameConfiguration.FrameType.WEB && webFrame == null
								&& !UrlUtils.isValidUrl(configuration.getUrl())) {
							Logger.d(TAG, "[ERROR] Engagement Uii not ready to show for web UII");
						} else {
							openFrame(unitID, uiiTrackParams);
						}
					}
				}
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
	 * UNIT_CLICK is tracked after the start call, with the mediator's ad type, unit id and partner
	 * fill added to the caller's params list.
	 */
	private void openAdMobActivity(String unitId, List<ReportParam> uiiTrackParams) {
		Intent intent = new Intent(context, GGAdMobActivity.class);
		intent.putExtra("id", unitId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		ReportParam adTypeKeyParam = new ReportParam(AnalyticsKeys.AnalyticsEvent.AD_TYPE_KEY.toString(),
				ReportValue.of(CampaignManager.getInstance().getCurrentMediator().getType().toString()));

		ReportParam adCpiIdKeyParam = new ReportParam("unit_id",
				ReportValue.of(unitId));
		uiiTrackParams.add(adTypeKeyParam);
		uiiTrackParams.add(adCpiIdKeyParam);
		uiiTrackParams.add(new ReportParam("partner",
				ReportValue.of(CampaignManager.getInstance().getPartnerFill())));
		EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UNIT_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));
	}

	/**
	 * Same launch pattern as the AdMob route, but only partner fill is added before UNIT_CLICK is
	 * tracked.
	 */
	private void openMoPubActivity(String unitID, List<ReportParam> uiiTrackParams) {
		Intent intent = new Intent(context, GGMoPubActivity.class);
		intent.putExtra("id", unitID);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		uiiTrackParams.add(new ReportParam("partner",
				ReportValue.of(CampaignManager.getInstance().getPartnerFill())));
		EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UNIT_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));

	}

	/**
	 * Mirrors openMoPubActivity with GGFacebookActivity as the target.
	 */
	private void openFacebookActivity(String unitID, List<ReportParam> uiiTrackParams) {
		Intent intent = new Intent(context, GGFacebookActivity.class);
		intent.putExtra("id", unitID);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		uiiTrackParams.add(new ReportParam("partner",
				ReportValue.of(CampaignManager.getInstance().getPartnerFill())));
		EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UNIT_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));
	}

	/**
	 * UNIT_CLICK is tracked before the open path is chosen: a click url that passes isValidUrl
	 * also tracks UII_CLICK with the same params and opens outside the app, otherwise
	 * GGS2SActivity shows the ad.
	 */
	private void openS2SActivity(String unitID, List<ReportParam> uiiTrackParams) {
		ReportParam adTypeKeyParam = new ReportParam(AnalyticsKeys.AnalyticsEvent.AD_TYPE_KEY.toString(),
				ReportValue.of(CampaignManager.getInstance().getCurrentMediator().getType().toString()));

		ReportParam adCpiIdKeyParam = new ReportParam("unit_id",
				ReportValue.of(unitID));
		uiiTrackParams.add(adTypeKeyParam);
		uiiTrackParams.add(adCpiIdKeyParam);
		uiiTrackParams.add(new ReportParam("partner",
				ReportValue.of(CampaignManager.getInstance().getPartnerFill())));
		EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UNIT_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));
		String clickUrl = CampaignManager.getInstance().getCurrentMediator().getAdData().getClickUrl();

		if (UrlUtils.isValidUrl(clickUrl)) {
			EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UII_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));

			Logger.d(TAG, "Float Ad GGAdClick external redirect.");
			UrlUtils.openUrl(context, clickUrl);
		} else {
			Intent intent = new Intent(context, GGS2SActivity.class);
			intent.putExtra("id", unitID);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private void openFrame(String unitID, List<ReportParam> uiiTrackParams) {
		// Reads the map filled by onAvailable, not the ad unit itself, so the unit must have been
		// cached by the last AVAILABLE event.
		FrameConfiguration frameConfiguration = getFrameConfiguration(unitID);

		if (frameConfiguration == null) {
			Logger.d(TAG, "Valid FrameConfiguration not available for unit id: " + unitID);
			return;
		}

		Logger.d(TAG, "Frame type to be launched: " + frameConfiguration.getFrameType().toString());
		if (frameConfiguration.getFrameType() == FrameConfiguration.FrameType.WEB) {
			// The returned frame is not used here; the call's effect is to set this unit id on any
			// shared frame for the url.
			WebFrame webFrame = getWebFrame(unitID, frameConfiguration);
			// With a url that fails isValidUrl, the in-app web activity shows the frame; otherwise
			// the url opens outside the app and UII_CLICK is tracked instead of UNIT_CLICK.
			if (!UrlUtils.isValidUrl(frameConfiguration.getUrl())) {
				Intent intent = new Intent(context, GGWebActivity.class);
				intent.putExtra("frames", frameConfiguration);
				intent.putExtra("id", unitID);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				uiiTrackParams.add(new ReportParam("unit_id",
						ReportValue.of(unitID)));
				uiiTrackParams.add(new ReportParam("partner",
						ReportValue.of(CampaignManager.getInstance().getPartnerFill())));
				EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UNIT_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));
			} else {
				uiiTrackParams.add(new ReportParam("partner",
						ReportValue.of(CampaignManager.getInstance().getPartnerFill())));
				EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.UII_CLICK, uiiTrackParams.toArray(new ReportParam[uiiTrackParams.size()]));
				Logger.d(TAG, "Float Ad GGAdClick external redirect.");
				UrlUtils.openUrl(context, frameConfiguration.getUrl());
			}
		} else if (frameConfiguration.getFrameType() == FrameConfiguration.FrameType.VIDEO) {
			Logger.d(TAG, "[ERROR] Deprecated Video Frame support.\n Engagement window will not open");
		}
	}

	private static final class LazyHolder {
		private static final UiiManager INSTANCE = new UiiManager();
	}
}
