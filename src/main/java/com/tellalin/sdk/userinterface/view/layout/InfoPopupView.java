/*
 * A horizontal, nearly opaque white bar: an "Advertisement" label and an "X" text button that
 * hides the whole bar. Both use 8 dp of padding.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalin.sdk.utils.CampaignUtils;

/**
 * The ad-information pop-up over the video: a line of text and a close button that hides it.
 */
public class InfoPopupView extends LinearLayout {

    public InfoPopupView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.argb(230, 255, 255, 255));
        int pad = CampaignUtils.dpToPx(context, 8);
        setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText("Advertisement");
        addView(text);
        TextView close = new TextView(context);
        // Other code finds this button by its tag; a click listener set there replaces the one
        // below, as a view keeps one.
        close.setTag("tellalin_tag_info_pop_up_close");
        close.setTextColor(Color.BLACK);
        close.setPadding(pad, 0, 0, 0);
        close.setText("X");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        addView(close);
    }
}
