/*
 * Keeps at most one float image per unit id on top of the activity's content view, tracked in a
 * map of weak references so the map does not hold views of a destroyed activity. showFloat first
 * removes any earlier float of the same unit, then decodes the file at the campaign manager's path
 * and adds a tap handler that hands the unit to UiiManager. removeFloat and removeAllFloats detach
 * views and drop entries; an entry whose view was already collected is just dropped.
 */
package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows float units as images over the game activity's content (top end corner); a tap opens the
 * unit's engagement window.
 */
public class FloatManager {

    private static final String TAG = "FltMngr";

    private final CampaignManager campaignManager;
    private final UiiManager uiiManager;
    private final Map<String, WeakReference<View>> floats = new HashMap<>();

    public FloatManager(CampaignManager campaignManager, UiiManager uiiManager) {
        this.campaignManager = campaignManager;
        this.uiiManager = uiiManager;
    }

    public void showFloat(Activity activity, final String unitId) {
        String path = campaignManager.getPath(unitId);
        if (activity == null || TextUtils.isEmpty(path)) {
            Logger.d(TAG, "[ERROR] Float unit not available: " + unitId);
            return;
        }
        // Replaces instead of stacking: a second call for the same unit detaches the earlier image
        // first.
        removeFloat(unitId);
        ImageView view = new ImageView(activity);
        view.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(path).getPath()));
        view.setTag(unitId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiiManager.showUii(unitId);
            }
        });
        // The content view is a FrameLayout, which is why FrameLayout params with gravity put the
        // image in the top end corner.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        floats.put(unitId, new WeakReference<View>(view));
    }

    public void removeFloat(String unitId) {
        WeakReference<View> ref = floats.remove(unitId);
        View view = ref == null ? null : ref.get();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void removeAllFloats() {
        // The keys are copied first because removeFloat removes from this same map; removing while
        // iterating the live key set would throw ConcurrentModificationException.
        for (String unitId : floats.keySet().toArray(new String[0])) {
            removeFloat(unitId);
        }
    }
}
