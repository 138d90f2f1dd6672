/*
 * A full-screen activity that shows one ad campaign by swapping fragments into the window's
 * content frame and relays the fragments' events to AdManager. onCreate reads the campaign, ad
 * config, network info and showcase flag from intent extras, then picks the first screen: the IMA
 * fragment, a start card, or the interstitial step. The interstitial step shows a card for a valid
 * interstitial creative and otherwise a 360, VPAID or 2D video fragment. Fragments report back
 * through the handle methods with an AdType; for the completed, displayed, gratified, skipped and
 * failed-to-show events only AD_TYPE_TELLALIN reaches AdManager. adClosedNotified lets adClosed be
 * sent at most once, whether from handleFinished or onDestroy.
 */
package com.tellalin.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.tracking.AnalyticsTracker;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragments.ImaFragment;
import com.tellalin.sdk.userinterface.view.fragments.StartCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.CardFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.userinterface.view.fragments.Video360Fragment;
import com.tellalin.sdk.userinterface.view.fragments.VideoFragment;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.CardUtils;
import com.tellalin.sdk.utils.CampaignUtils;

/**
 * Show different take over while FullAd type campaign
 * as an a activity
 */

public class TellalinAdActivity extends Activity {

    /**
     * These are read once, in onCreate, from intent extras. The IMA, 360 and 2D video fragments
     * receive them in argument bundles, the card and VPAID fragments get none, and the public
     * getters below expose them.
     */
    private AdCampaign campaign;
    private AdConfig adConfig;
    private AdNetworkInfo networkInfo;
    private boolean showcaseApp = false;
    /**
     * Set the first time adClosed is sent and checked before every later call, so handleFinished
     * and onDestroy never both send it.
     */
    private boolean adClosedNotified = false;

    /**
     * The activity always passes android.R.id.content, so this returns the fragment on screen, or
     * null before the first one is added.
     */
    public Fragment getFragment(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    /**
     * Each swap replaces the content fragment and pushes a back-stack entry.
     * commitAllowingStateLoss lets a swap go through even after the activity state has been saved,
     * where commit would throw, at the cost of that swap not being restored.
     */
    public void showFragment(int id, Fragment fragment) {
        getFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(id, fragment)
                    .commitAllowingStateLoss();
    }

    public AdCampaign getCampaign() {
        return campaign;
    }

    public boolean isShowcaseApp() {
        return showcaseApp;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public AdNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Only a VideoFragment is told about focus, and setWindowFocused runs first in both cases. On
     * loss, onWindowFocusLost runs before the listener's onFocusLost; on gain, only the listener
     * is called.
     */
    @Override
    public void onWindowFocusChanged(boolean isFocused) {

        Fragment fragment = getFragment(android.R.id.content);

        if (fragment instanceof VideoFragment) {
            ((VideoFragment) fragment).setWindowFocused(isFocused);

            if (isFocused) {
                if (((VideoFragment) fragment).focusListener != null) {
                    ((VideoFragment) fragment).focusListener.onFocusGained();
                }
            } else {
                ((VideoFragment) fragment).onWindowFocusLost();

                if (((VideoFragment) fragment).focusListener != null) {
                    ((VideoFragment) fragment).focusListener.onFocusLost();
                }
            }
        }

        super.onWindowFocusChanged(isFocused);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content is added, so this runs before
        // showCampaign adds the first fragment.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content frame exists without setContentView. Painting it black fills the screen
        // behind every fragment.
        FrameLayout layout = ((FrameLayout) findViewById(android.R.id.content));
        layout.setBackgroundColor(getResources().getColor(android.R.color.black));

        // showCampaign reads campaign straight away, so the launching intent must carry
        // AD_CAMPAIGN as an AdCampaign. A missing config or network info stays null, and a missing
        // showcase flag becomes false.
        campaign = (AdCampaign) getIntent().getSerializableExtra("AD_CAMPAIGN");
        adConfig = (AdConfig) getIntent().getSerializableExtra("AD_CONFIG");
        networkInfo = (AdNetworkInfo) getIntent().getSerializableExtra("AD_NETWORK_INFO");
        showcaseApp = getIntent().getBooleanExtra("IS_SHOWCASE_APP", false);

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        showCampaign();

        Logger.d("########## CAMPAIGN LIFE CYCLE STARTED ##########");
    }

    /**
     * Sends adClosed when the activity ends without a prior close, as after a skip, a failed show
     * or a system-ended activity.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(!adClosedNotified){
            AdManager.getInstance().adClosed(adConfig, networkInfo);
            adClosedNotified = true;
        }
    }

    /**
     * Any cancelled result, whatever the request code, goes to the on-screen VideoFragment. Other
     * fragments and other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            Fragment fragment = getFragment(android.R.id.content);

            if (fragment instanceof VideoFragment)
                ((VideoFragment) fragment).onActivityCancelled();
        }
    }

    /**
     * The stored state takes priority over the player config: -1 disables back, 1 enables it, and
     * any other value, such as 0, falls back to AdManager's player view config.
     */
    private boolean isBackButtonDisabled() {

        int backbtnDisable = TellalinStorage.getStore(this).getBackButtonState();

        boolean isBackButtonDisabled = false;
        switch (backbtnDisable) {
            case -1:
                isBackButtonDisabled = true;
                break;
            case 1:
                isBackButtonDisabled = false;
                break;
            default:
                isBackButtonDisabled = AdManager.getInstance().getAdPlayerViewConfig().isBackButtonDisabled();
                break;
        }

        return isBackButtonDisabled;
    }

    /**
     * super is never called, so the back key never closes the activity or pops the fragment back
     * stack by itself. A VideoFragment gets the event only while back is not disabled. The card,
     * VPAID and start-card fragments always get it, and any other fragment, such as IMA or 360,
     * gets nothing.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment(android.R.id.content);

        if (fragment instanceof VideoFragment) {
            if (!isBackButtonDisabled()) {
                ((VideoFragment) fragment).onBackPressed();
            }
        } else if (fragment instanceof CardFragment) {
            ((CardFragment) fragment).onBackPressed();
        } else if (fragment instanceof VpaidFragment) {
            ((VpaidFragment) fragment).onBackPressed();
        } else if (fragment instanceof StartCardFragment) {
            ((StartCardFragment) fragment).onBackPressed();
        }
    }

    private void showCampaign() {

        // IMA is checked first, so an IMA campaign never shows a start card or reaches
        // showInterstitial from here.
        if (campaign.isIMAEnabled()) {
            showImaFragment();
            return;
        }

        if (CardUtils.hasCard(campaign, 1)) { // Start card
            showStartCard();
        } else {
            showInterstitial();
        }
    }

    private void showImaFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("AD_CAMPAIGN", campaign);
        bundle.putSerializable("AD_CONFIG", adConfig);
        bundle.putSerializable("AD_NETWORK_INFO", networkInfo);

        Fragment fragment = new ImaFragment();
        fragment.setArguments(bundle);
        showFragment(android.R.id.content, fragment);
    }

    /**
     * Card 1 of type 1 becomes a StartCardFragment, and type 2 a CardFragment with the MRAID flag
     * set and pre_fetch false. Any other type adds no fragment and leaves the black frame.
     */
    private void showStartCard() {
        Fragment fragment;

        switch (campaign.getCard(1).getCardType()) { // StartCard
            case 1:
                fragment = new StartCardFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean("is_card_type_start", true);
                fragment.setArguments(bundle);
                showFragment(android.R.id.content, fragment);
                break;
            case 2:
                fragment = new CardFragment();

                Bundle bundle_mraid = new Bundle();
                bundle_mraid.putBoolean("pre_fetch", false);
                bundle_mraid.putBoolean("is_card_type_start", true);
                bundle_mraid.putBoolean("is_mraid_ad_type_card", true);
                fragment.setArguments(bundle_mraid);
                showFragment(android.R.id.content, fragment);
                break;
        }
    }

    /**
     * Runs when the activity opens without a start card, and again when the start card finishes;
     * trackCampaignStart is called on each run. A valid interstitial creative takes priority over
     * every video format.
     */
    private void showInterstitial() {

        AnalyticsTracker.getInstance().trackCampaignStart(getApplicationContext(), campaign, networkInfo);

        if (CampaignUtils.isValidCreative(campaign.getInterstitialCreative(this))) {
            Fragment fragment = new CardFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_mraid_ad_type_card", false);
            fragment.setArguments(bundle);
            showFragment(android.R.id.content, fragment);
        } else {

            // The campaign is tracked here only when no interstitial card is shown.
            AnalyticsTracker.getInstance().getEventTracker().trackCampaign(campaign);

            if (campaign.is360()) {   // If 360 video format

                Fragment fragment = getFragment(android.R.id.content);

                // Adds nothing when a Video360Fragment is already added in the content frame, so a
                // repeated call keeps the existing fragment instead of replacing it.
                if (fragment == null || !fragment.isAdded() || !(fragment instanceof Video360Fragment)) {
                    Fragment video360Fragment = new Video360Fragment();
                    Bundle b = new Bundle();
                    b.putSerializable("AD_CAMPAIGN", campaign);
                    b.putSerializable("AD_CONFIG", adConfig);
                    b.putSerializable("AD_NETWORK_INFO", networkInfo);
                    video360Fragment.setArguments(b);
                    showFragment(android.R.id.content, video360Fragment);
                }

            } else if (campaign.isVPAIDAd()) {
                // Unlike the other video paths, the VPAID fragment gets no argument bundle and is
                // added with no check for one already on screen.
                Fragment videoFragment = new VpaidFragment();
                showFragment(android.R.id.content, videoFragment);
            } else {  //  If 2D Video format

                Fragment fragment = getFragment(android.R.id.content);

                if (fragment == null || !fragment.isAdded() || !(fragment instanceof VideoFragment)) {

                    // getVideoPlacementType must not return null here, since contains is called on
                    // its result.
                    String orientation = campaign.getVideoPlacementType();

                    // A placement type containing "6" locks the screen to portrait before the
                    // player fragment is added. Other values leave the orientation unchanged.
                    if (orientation.contains("6")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    Fragment videoFragment = new VideoFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("AD_CAMPAIGN", campaign);
                    b.putSerializable("AD_CONFIG", adConfig);
                    b.putSerializable("AD_NETWORK_INFO", networkInfo);
                    videoFragment.setArguments(b);
                    showFragment(android.R.id.content, videoFragment);
                }

            }
        }

    }


    /**
     * Mirrors showStartCard for card 2, with is_card_type_start false. It sets no pre_fetch flag,
     * an unknown card type shows nothing, and only handleCompleted calls it.
     */
    private void showEndCard() {
        Fragment fragment;

        switch (campaign.getCard(2).getCardType()) { // EndCard
            case 1:
                fragment = new StartCardFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_card_type_start", false);
                fragment.setArguments(bundle);
                showFragment(android.R.id.content, fragment);
                break;
            case 2:
                fragment = new CardFragment();
                Bundle b = new Bundle();
                b.putBoolean("is_card_type_start", false);
                b.putBoolean("is_mraid_ad_type_card", true);
                fragment.setArguments(b);
                showFragment(android.R.id.content, fragment);
                break;
        }

    }

    /**
     * In AD_TYPE_TELLALIN the three checks are not exclusive and finish() does not return, so more
     * than one may run. adClosedNotified keeps the close callback to a single call. If the
     * campaign has an end card, has no valid interstitial creative, and is neither VPAID nor IMA,
     * nothing here finishes the activity. It stays open for the end card that handleCompleted
     * shows.
     */
    public void handleFinished(AdType adType, boolean validation) {
        switch (adType) {
            // A finished start card hands over to the interstitial step, which shows either a card
            // or a video.
            case AD_TYPE_START_CARD:
                showInterstitial();
                break;

            case AD_TYPE_TELLALIN:

                if (CampaignUtils.isValidCreative(campaign.getInterstitialCreative(this)) || campaign.isVPAIDAd()) {

                    Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");

                    if(!adClosedNotified){
                        AdManager.getInstance().adClosed(adConfig, networkInfo);
                        adClosedNotified = true;
                    }
                    finish();
                }

                // With no end card, this branch always ends the activity and stops the checks. The
                // IMA check below is reached only by campaigns that have card 2.
                if (!CardUtils.hasCard(campaign, 2)) {

                    Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");

                    if(!adClosedNotified){
                        AdManager.getInstance().adClosed(adConfig, networkInfo);
                        adClosedNotified = true;
                    }

                    finish();
                    break;
                }
                // An IMA campaign with an end card still finishes here, because handleCompleted
                // never shows the end card for IMA campaigns.
                if(campaign!=null && campaign.isIMAEnabled()){
                    Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                    if(!adClosedNotified){
                        AdManager.getInstance().adClosed((adConfig), networkInfo);
                        adClosedNotified = true;
                    }
                    finish();
                }

                break;
            // Finishing the end card always ends the lifecycle.
            case AD_TYPE_END_CARD:
                Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                if(!adClosedNotified){
                    AdManager.getInstance().adClosed(adConfig, networkInfo);
                    adClosedNotified = true;
                }
                finish();
                break;
        }
    }


    public void handleCompleted(AdType adType) {

        switch (adType) {
            case AD_TYPE_START_CARD:
                break;
            case AD_TYPE_END_CARD:
                break;
            case AD_TYPE_TELLALIN:

                // Completion is reported to AdManager before the end card, if any, is shown.
                AdManager.getInstance().adCompleted(adConfig, networkInfo);

                // IMA campaigns skip the end card even when card 2 exists; handleFinished then
                // closes them.
                if (CardUtils.hasCard(campaign, 2) && !campaign.isIMAEnabled()) {
                    showEndCard();
                }
                break;
        }
    }

    /**
     * Only the main ad's display reaches AdManager; start and end cards are never reported as
     * displays.
     */
    public void handleDisplayed(AdType adType) {

        switch (adType) {
            case AD_TYPE_START_CARD:
                break;
            case AD_TYPE_END_CARD:
                break;
            case AD_TYPE_TELLALIN:
                AdManager.getInstance().adDisplayed(adConfig, networkInfo);
                break;
        }
    }


    /**
     * A click on any screen of the ad (the video's click-through, a link of a web screen or card).
     */
    public void handleClicked() {
        // Forwarded for every screen with no AdType check; AdManager.adClicked receives only the
        // ad config.
        AdManager.getInstance().adClicked(adConfig);
    }

    /**
     * The reward amount is the campaign's getVc() value, and it is sent only for the main ad.
     */
    public void handleGratified(AdType adType) {

        switch (adType) {
            case AD_TYPE_START_CARD:
                break;
            case AD_TYPE_END_CARD:
                break;
            case AD_TYPE_TELLALIN:
                AdManager.getInstance().adGratified(adConfig, campaign.getVc(), networkInfo);
                break;
        }
    }


    /**
     * After adSkipped the activity finishes without sending adClosed here. onDestroy then sends
     * it, because adClosedNotified is still false, so a skip yields adSkipped followed by one
     * adClosed.
     */
    public void handleSkipped(AdType adType) {

        switch (adType) {
            case AD_TYPE_START_CARD:
                break;
            case AD_TYPE_END_CARD:
                break;
            case AD_TYPE_TELLALIN:
                AdManager.getInstance().adSkipped(adConfig, networkInfo);
                Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                finish();
                break;
        }
    }

    /**
     * Sends the fixed cause "Failed to Show ad" and finishes. As with a skip, the close
     * notification then comes from onDestroy.
     */
    public void handleFailedToShow(AdType adType) {

        switch (adType) {
            case AD_TYPE_START_CARD:
                break;
            case AD_TYPE_END_CARD:
                break;
            case AD_TYPE_TELLALIN:
                AdManager.getInstance().adFailedToShow(adConfig, "Failed to Show ad", networkInfo);
                finish();
                break;
        }
    }
}
