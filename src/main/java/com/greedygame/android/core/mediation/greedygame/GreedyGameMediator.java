/*
 * Hands the request to NetworkFactory.execute, parses the answer inside that task, and then posts
 * the outcome back to the main thread, where onReady or onFailed runs. The random value is read
 * from the pending campaign on the calling thread before the task starts. The destroyed flag is
 * the only state the task shares with the mediator: destroy sets it, and the posted callback
 * checks it, so a mediator destroyed while its request was in flight reports nothing. prepare
 * clears it again.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.content.Context;

import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.mediation.MediationAd;
import com.greedygame.android.core.mediation.MediationListener;
import com.greedygame.android.core.mediation.Mediator;
import com.greedygame.android.core.mediation.PartnerInfo;
import com.greedygame.android.core.network.NetworkFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server-to-server partner: POSTs {"placement_id", "random", "landing"} to &lt;base&gt;/s2s and
 * reads the ad {"title", "icon", "cta", "click_url", "trackers": {"impressions": []}}.
 */
public class GreedyGameMediator extends Mediator {

    /**
     * volatile so a write from any thread is seen by the check in the posted callback.
     */
    private volatile boolean destroyed;

    public GreedyGameMediator(Context context, PartnerInfo partner, MediationListener listener) {
        super(context, partner, listener);
    }

    @Override
    public void prepare() {
        destroyed = false;
    }

    @Override
    public void fetch() {
        final NetworkFactory factory = NetworkFactory.getInstance();
        // Read before execute, so the request uses the campaign pending at fetch time rather than
        // whichever one is pending when the task runs.
        final String random = CampaignManager.getInstance().getPendingCampaign().getRandom();
        factory.execute(new Runnable() {
            @Override
            public void run() {
                MediationAd ad = null;
                String error = null;
                try {
                    String body = new JSONObject().put("placement_id", partner.getPlacementId())
                            .put("random", random).put("landing", partner.get("landing")).toString();
                    // The response bytes are decoded as UTF-8; a body that is not JSON, or one
                    // with no title, throws and turns into a failure message.
                    ad = parse(new JSONObject(new String(factory.request(factory.endpoint("/s2s"), body), "UTF-8")));
                } catch (RequestException | JSONException | java.io.UnsupportedEncodingException e) {
                    error = "s2s ad request failed: " + e.getMessage();
                }
                final MediationAd result = ad;
                final String reason = error;
                factory.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Checked just before reporting, so a destroy that lands during the
                        // request silences the result.
                        if (destroyed) return;
                        if (result != null) onReady(result);
                        else onFailed(reason);
                    }
                });
            }
        });
    }

    private MediationAd parse(JSONObject json) throws JSONException {
        MediationAd.Trackers trackers = new MediationAd.Trackers();
        JSONObject trackerJson = json.optJSONObject("trackers");
        JSONArray impressions = trackerJson == null ? null : trackerJson.optJSONArray("impressions");
        for (int i = 0; impressions != null && i < impressions.length(); i++) {
            trackers.impressions.add(impressions.getString(i));
        }
        // Only title is required, since getString throws when it is missing; icon, cta and
        // click_url default to empty strings, and the whole response JSON is kept as the ad
        // object.
        return new MediationAd(MediationAd.AdType.S2S, json, json.getString("title"), json.optString("icon"),
                json.optString("cta"), json.optString("click_url"), new MediationAd.PartnerResponse(trackers));
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
