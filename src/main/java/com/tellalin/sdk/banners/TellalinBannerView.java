/*
 * Lays children out left to right in rows and starts a new row when a child would pass the right
 * padding edge. During layout, each child that is not GONE is measured with at most the padded
 * size, and GONE children take no space.
 */
package com.tellalin.sdk.banners;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@Keep
public class TellalinBannerView extends ViewGroup {

    public TellalinBannerView(Context context) {
        super(context);
    }

    public TellalinBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TellalinBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TellalinBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example: measured width 320, no padding, and two children 200 and 150 wide, 50 high. The
        // first goes at x 0..200. Since 200 + 150 > 320, the second wraps to x 0, y 50. Each row
        // is as tall as its tallest child.
        int childCount = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int width = getMeasuredWidth() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom();

        int widthAvailable = width - paddingLeft;
        int heightAvailable = height - paddingTop;

        int cursorX = paddingLeft;
        int cursorY = paddingTop;

        int lineHeight = 0;
        View child;

        for (int i = 0; i < childCount; i++) {

            child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(heightAvailable, MeasureSpec.AT_MOST));

            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();

            if (cursorX + childw > width) {
                cursorY += lineHeight;
                lineHeight = 0;
                cursorX = paddingLeft;
            }

            child.layout(cursorX, cursorY, cursorX + childw, cursorY + childh);
            lineHeight = (lineHeight < childh) ? childh : lineHeight;
            cursorX += childw;
        }
    }
}
