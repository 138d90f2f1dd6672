package com.tellalin.sdk.pokktnativead;

import a.a.e.f.a.NativeCampaignHolder;
import a.a.e.t.NativeHtmlPlayerFragment;
import a.a.e.t.NativeVideoPlayerFragment;
import a.a.e.x.NativeAdText;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.io.Serializable;

/**
 * Native ad that hosts its media in a TellalinNativeAdLayout.
 */
public class TellalinNativeAd implements Serializable {

	public static final long serialVersionUID = 15L;
	public NativeHtmlPlayerFragment ad;
	public NativeVideoPlayerFragment videoPlayer;
	public TellalinNativeAdLayout adLayout;
	public AdCampaign adCampaign = null;
	public AdConfig adConfig = null;
	public AdNetworkInfo adNetworkInfo = null;

	/**
	 * Destroys the player of the current layout, ignoring any failure.
	 */
	public void destroy() {
		try {
			adLayout.destroyPlayer();
		} catch (Throwable t) {}
	}

	public AdCampaign getAdCampaign() {
		return adCampaign;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public AdNetworkInfo getAdNetworkInfo() {
		return adNetworkInfo;
	}

	/**
	 * Creates a new TellalinNativeAdLayout hosting a player for this ad's
	 * campaign. The player is shown once the layout is attached to a window.
	 * 
	 * @param context context of the hosting activity
	 * @return the created layout
	 */
	public View getMediaView(Context context) {
		// The campaign is passed to NativeCampaignHolder before any branch, so both player kinds
		// see the same prior call.
		NativeCampaignHolder.getInstance().setCampaign(adCampaign);
		if (adLayout != null) adLayout.destroyPlayer();
		// The result of adCampaign.getNativeHtmlCreative(context), tested by NativeAdText.hasText,
		// picks the player: NativeHtmlPlayerFragment when true, NativeVideoPlayerFragment
		// otherwise; a null adCampaign throws here.
		if (NativeAdText.hasText(adCampaign.getNativeHtmlCreative(context))) {
			NativeHtmlPlayerFragment player = new NativeHtmlPlayerFragment();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("AD_CAMPAIGN", adCampaign);
			mBundle.putSerializable("AD_CONFIG", adConfig);
			mBundle.putSerializable("AD_NETWORK_INFO", adNetworkInfo);
			player.setArguments(mBundle);
			// Every call builds a fresh layout and player, replacing any earlier adLayout after
			// destroying its player.
			adLayout = new TellalinNativeAdLayout(context);
			adLayout.setId(1016);
			// Passing true defers showing until the layout is attached to a window.
			adLayout.setPlayer(player, true);
		} else {
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("AD_CAMPAIGN", adCampaign);
			mBundle.putSerializable("AD_CONFIG", adConfig);
			mBundle.putSerializable("AD_NETWORK_INFO", adNetworkInfo);
			NativeVideoPlayerFragment videoPlayer = new NativeVideoPlayerFragment();
			videoPlayer.setArguments(mBundle);
			adLayout = new TellalinNativeAdLayout(context);
			adLayout.setId(1016);
			adLayout.setPlayer(videoPlayer, true);
		}
		return adLayout;
	}

	public void setAdCampaign(AdCampaign adCampaign) {
		this.adCampaign = adCampaign;
	}

	public void setAdConfig(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	public void setAdNetworkInfo(AdNetworkInfo adNetworkInfo) {
		this.adNetworkInfo = adNetworkInfo;
	}

	/**
	 * Sets the TellalinNativeAdLayout to be used for rendering the media within
	 * and shows the player in it.
	 * 
	 * @param v TellalinNativeAdLayout object in which the rendering has to happen.
	 * @param context context
	 * @return false if the existing player is already in use, true otherwise
	 */
	public boolean setMediaView(TellalinNativeAdLayout v, Context context) {
		// The layout is stored before any check, so destroy() uses it even when this method
		// returns early.
		adLayout = v;
		NativeCampaignHolder.getInstance().setCampaign(adCampaign);
		if (NativeAdText.hasText(adCampaign.getNativeHtmlCreative(context))) {
			// An existing NativeHtmlPlayerFragment is reused unless its inUse flag is set, in which
			// case false is returned and nothing changes.
			if ((ad == null) || (!ad.inUse)) {
				if (v != null) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("AD_CAMPAIGN", adCampaign);
					mBundle.putSerializable("AD_CONFIG", adConfig);
					mBundle.putSerializable("AD_NETWORK_INFO", adNetworkInfo);
					if (ad == null) {
						ad = new NativeHtmlPlayerFragment();
					}
					ad.setArguments(mBundle);
					// The fragment is added using getId(), so a layout without an id receives
					// 1016.
					if (v.getId() == View.NO_ID) {
						v.setId(1016);
					}
					// Passing false shows the player at once, which adds it as a fragment under
					// the layout's id.
					v.setPlayer(ad, false);

					return true;
				}
			} else {
				return false;
			}
		} else {
			// The same reuse rule as above, using the inUse flag of NativeVideoPlayerFragment.
			if ((videoPlayer == null) || (!videoPlayer.inUse)) {
				if (v != null) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("AD_CAMPAIGN", adCampaign);
					mBundle.putSerializable("AD_CONFIG", adConfig);
					mBundle.putSerializable("AD_NETWORK_INFO", adNetworkInfo);
					if (videoPlayer == null) {
						videoPlayer = new NativeVideoPlayerFragment();
					}
					if (v.getId() == View.NO_ID) {
						v.setId(1016);
					}
					v.setPlayer(videoPlayer, false);
					videoPlayer.setArguments(mBundle);
					return true;
				}
			} else {
				return false;
			}
		}
		// Reached only when v is null; that case still reports true.
		return true;
	}
}
