package com.greedygame.android.core.campaign.ui.web;

import android.os.Bundle;
import android.view.ViewGroup;

import com.greedygame.android.core.campaign.uii.GGBaseActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;

/**
 * Engagement window of a WEB unit: shows the unit's prebuilt web frame (extras "frames", "id").
 */
public class GGWebActivity extends GGBaseActivity {

    private WebFrame webFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        String unitId = getIntent().getStringExtra("id");
        webFrame = mFrameConfiguration == null ? null : UiiManager.getInstance().getWebFrame(unitId, mFrameConfiguration);
        if (webFrame == null) {
            finishActivity();
            return;
        }
        if (webFrame.getParent() != null) ((ViewGroup) webFrame.getParent()).removeView(webFrame);
        mContainer.addView(webFrame);
    }

    @Override
    protected void onDestroy() {
        // The frame is kept by UiiManager for the next opening.
        if (webFrame != null && webFrame.getParent() != null) ((ViewGroup) webFrame.getParent()).removeView(webFrame);
        super.onDestroy();
    }
}
