/*
 * Builds its layout in code from the current mediator's ad: a vertical stack of icon, title and a
 * call-to-action button. The icon is decoded from the asset manager's cached copy of the icon url,
 * so that copy must exist before the window opens. Without a current ad the window closes.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.GGBaseActivity;
import com.greedygame.android.core.helper.UrlUtils;
import com.greedygame.android.core.mediation.MediationAd;

/**
 * Engagement window of the s2s partner: icon, title and the call-to-action, which opens the ad's
 * click url.
 */
public class GGS2SActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MediationAd ad = CampaignManager.getInstance().getCurrentMediator();
        // The base class may already have finished the screen, e.g. when it is restored from saved
        // state; nothing is built then.
        if (isFinishing()) return;
        if (ad == null) {
            finishActivity();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(this);
        icon.setImageBitmap(BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager().getCachedUri(ad.getIcon()).getPath()));
        layout.addView(icon);
        TextView title = new TextView(this);
        title.setText(ad.getTitle());
        layout.addView(title);
        Button cta = new Button(this);
        cta.setText(ad.getCta());
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openUrl logs rather than crashing when no app can handle the url.
                UrlUtils.openUrl(GGS2SActivity.this, ad.getClickUrl());
            }
        });
        layout.addView(cta);
        mContainer.addView(layout);
    }
}
