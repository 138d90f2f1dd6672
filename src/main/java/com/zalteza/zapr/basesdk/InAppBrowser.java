/*
 * Shows a web page inside a full-window dialog, with a WebView above a bottom bar of image buttons
 * for close, back, forward, refresh and open-in-another-app. The constructor builds every view in
 * code, and Util.getDrawableFromBase64 turns inline Base64 image data into the button icons. A
 * caller creates the dialog with a delegate and calls loadLandingPageUrl, which resets history,
 * starts the load and shows the dialog. From there the inner Client drives the spinner and the
 * back/forward enabled state, and decides which links leave the dialog for an external app. The
 * delegate hears when the dialog is dismissed and when a URL is sent out of the dialog.
 */
package com.zalteza.zapr.basesdk;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Being a Dialog, one instance keeps a single WebView for its whole life, so a caller can reuse it
 * by calling loadLandingPageUrl again.
 */
public class InAppBrowser extends Dialog {
    private static final String TAG = InAppBrowser.class.getSimpleName();

    /**
     * Context passed by the caller, kept apart from the Dialog's own getContext(); it supplies the
     * PackageManager in resolveIntent and starts activities for links in Client.
     */
    private Context mContext = null;
    /**
     * May be null; every call site checks it before calling either method.
     */
    private InAppBrowserEventDelegate mBrowserEventDelegate = null;

    /**
     * Back and forward are fields, unlike the other buttons, because Client.onPageFinished updates
     * their enabled state after each load.
     */
    private ImageView mBrowserBackButton;
    private ImageView mBrowserForwardButton;
    /**
     * Root view of the dialog; Client attaches its progress spinner here on the first page start.
     */
    private RelativeLayout mParentLayout;
    /**
     * Assigned near the end of the constructor, after the button listeners that use it are set;
     * those listeners only run on taps, by which time it is assigned.
     */
    private WebView mWebView = null;

    /**
     * Shared by all buttons for press feedback: ACTION_DOWN and ACTION_MOVE paint the dark
     * background, and any other action, such as ACTION_UP or ACTION_CANCEL, restores the light
     * one. A plain tap gives DOWN (dark) and then UP (light).
     */
    private View.OnTouchListener mButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    v.setBackgroundColor(getContext().getResources().getColor(
                            android.R.color.background_dark));
                }
                    break;
                default: {
                    v.setBackgroundColor(getContext().getResources().getColor(
                            android.R.color.background_light));
                }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and its click listener fires on release.
            return false;
        }
    };

    /**
     * Callbacks to the owner of the dialog. inAppBrowserClosed comes from the dismiss listener, so
     * it follows the close button and the link handlers that dismiss after handing a URL to
     * another app.
     */
    public interface InAppBrowserEventDelegate {
        void inAppBrowserClosed(InAppBrowser inAppBrowser);

        void inAppBrowserOpenUrlInNativeBrowser(InAppBrowser inAppBrowser, String url);
    }

    public InAppBrowser(Context context,
                        InAppBrowserEventDelegate inAppBrowserEventDelegate) {
        // The no-title-bar theme lets the content view fill the dialog without a title strip.
        super(context, android.R.style.Theme_NoTitleBar);
        this.mContext = context;
        this.mBrowserEventDelegate = inAppBrowserEventDelegate;
        Resources res = context.getResources();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mParentLayout = new RelativeLayout(getContext());
        mParentLayout.setBackgroundColor(res.getColor(android.R.color.white));
        setContentView(mParentLayout, layoutParams);

        // Layout for the back/next/refresh/close
        RelativeLayout.LayoutParams actionBarLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(50));
        // Pins the bar to the bottom of the root; its height is 50 dip, converted to pixels by
        // Util.dipToPixel.
        actionBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout buttonPanel = new LinearLayout(getContext());
        // The WebView's ABOVE rule refers to this panel by the id 100, so changing the id here
        // means changing it at that rule too.
        buttonPanel.setId(100);
        buttonPanel.setBackgroundColor(Color.rgb(240, 240, 240));
        // HORIZONTAL puts the five buttons side by side in one row.
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setVerticalGravity(Gravity.CENTER_VERTICAL);
        mParentLayout.addView(buttonPanel, actionBarLayoutParams);

        // Layout for the back/next/refresh/close buttons
        LinearLayout.LayoutParams imageButtonLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Weight 1 on every button splits the row evenly among them; these margins and the
        // paddings below are raw pixels, not dip.
        imageButtonLayout.setMargins(2, 4, 2, 2);
        ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_CENTER;

        // Setup the Close button
        ImageView imgButton = new ImageView(getContext());
        imgButton.setPadding(8, 8, 8, 8);
        imgButton.setScaleType(imageScaleType);
        // If decoding gives null, the button is left without an image but still takes clicks.
        Drawable imgClose = Util.getDrawableFromBase64(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAJ50lEQVR4Xu1dTVLcOBSW3FW4d5OcYJITDJxg4ASBEwROMLBJy6uQldXZQE4wnRMMnGDICYacYJgTDOySVNFKfV1yly0kS7Il291YVa6kaFmW3qf3K+mJkrEMigJ0UL0ZO0NGQAY2CUZARkAGRoGBdWfkkBEQfwp8/PhxlxDyixBiXwjxihCCB6X8/6LhO0IIHpQ7SimeG0LIw7t37279v97tG4PkEACwXC5/J4Tsy+dFILLcE0IAzk2SJF+GCNBgAMnz/FWSJG+FEMclDgiEg7EZcM9iuVx+zrKs4KrY36xtv3dA5vM5QDglhEAs9VluKaWXs9nsc5+d6A0QCcS5Izc8CCFAMDx3y+Wy0AV36swGpxVtJkmyC50jhNillK70kAOxwTXnfQHTOSCOQDxAzkMZ4wkl66GbpGFQ6KY6gHoBpjNApKK+kEpaO1GFEF8IIYvpdHp1dnYGBRytXFxcvPj27dshIeSYUgoDwlRuhBAnXemYTgCZz+fvhRAQTyYgILfPuxq02gkp5s4ppW9NfZRi7EO0GSIbjgoIBkop/cugsKEXLqfT6WVsbnAlouSaU0opjAydOLsVQhzFnDjRAJnP54dCiD8JITof4hqWVcyBuYKgqycn0iUh5I3m93tK6clsNrtq8w0jJ8ZolHP+ByEEA6oUIcR/kNlZlsE5G3zJ8xzKf0Ep/VXT2VPG2KfQgwjOIZxzcAWcO7Vcp2l6PBTx5EpIiLHv378vDNyyYIyduLblUi8oICYwKKVns9nsCce4dHAodebz+akQAlaiWoKCEgwQAxgPSZLsh/Ij+gZHmu4Qt6rCDwZKEEB0YEBfTCaTw20Bo5gMsUFpDYiBlb+mabq/afrClQOlXgGn/FZ+J4RobgWING3hZ6wLOGM6ne5uKxjFQKXPgthaxQKjlB61MYkbAyJt9X8UP2OrdIaNYwzi614IsdfUx2oMCOccYFRC5kmS7G2bznAEBbQol1vG2J7tXd3vjQDJ8xxxn/eh5WeTAQzhHZ0eFUJ8yLLMGL8z9dsbEMmm6oy4ZowhcvpsC+ccoZRKqEUI8dpXdHkDwjn/uxxCfy5K3DbTDEr+hjF2YHu3Iml8Kud5jrUDhEbKVtXBpsSmfMbapC5iX5RSTNgyfbCWgtCLU/HiEM75v8qS67MXVSqVNaLrjjH22gkNQtz39mq4A+sZu74y0rVjm1pPugNY81+HV+SKoxOXOHOIyh1NrYgyoSXIq4CdEOLMh7VDAlbqxwsf4pn6oLFCnbnECRCd7kjT9GVbb5xzLtrI2xCgaMZ2zxh72aZtGVr5v8nYnABRnUAhBDaW6dY8vMbBOcdGhkrkNMQMde2EbqJhy2mapq/aTrY8z7GwVV6jd7K4rIBImQhlXrYcvO1rHZEMBIH48rJMXAHQiMuKxYjf28aiim80pZsLIBWvHFt1sizD0maQ0gcoXX0zz3PsK1tvMXLRu1ZANMo8+OztikCYQT1/y6rcawHRhEmCyNe+xFeXYGCMOuVuC8DWAqIJmkV1BGMSLGbbdbJbdRRti1i1gPg2FkKpxCBcjDZdx+o7qW2AwJZeb3SzsZtrJ231QhIwZFu2fut+14j9Wj/HCIhOfzDGQp1kso4tBCFDtGHtqEMF1d+qm9hGQNTIZWhz12EcrSyioYAhLTvV/DVGyOsAUf2PRitgLoSvq9OEsE3eadtPi2LHJkFsr12VOn+kDpCK62+zDmIOyIfAPnVj9rnctqrY60JPdYA4s1kXA3MhtEudLvqqfsNH/G8MIDYvG7+rq5lSPASPLPiCGgQQTcgkSEDRdzCa2fZkGdnUZhdBSpfxaAKNxhCKkUPUtQrGmDXu5dK5EHVMoqnc9lDAKPrkSs+NBKROfA1FTKkTbwTEY6dHCK61tbHVgDxLkZXnOQ7Or3d2N9mFZ5s1TX53AaPkgPVuYUnxitPI61VXbC7MsqzIaFQhw2j2NpkVnu8EMXs1y4+97lB0cfpc6njSMkj1UICMoZMgcBASKnSiHjn4xBhDhoNOS5NZ3+SdmIPinAcJLlY2Do/h9+aQ+Yh/nwWq1jv6fIYUYpaHaMOnz6a6nHPnlVfbEm5lZ+G4hOsPj+/Kqw2QyqmgLtZEYszqGG26QhN0k4NvY66dNNWLSbiYbdeN23fnju9Gufs0TV+33YisG0AXBOviG+WxBd8oJ91+NYQSPBzRJaH6/FZdyKQA0rrGoTl84rSt3lV8dUmgok9dfVNzQNa6UcQFkEpgDIMKFWjUpeaQ7QfnQnWCmEAZ/HEEDIRzjjNz60QrAQ/sqIdIOzkbYuEU6w51F+5XD+y4OtZWDpF65Mk6dogjbZoQf3TOsHGKi5y3AWI4rOM0NidADMrdKg9tHZcia3U6VSbFdDqpamvX93cpvlYZ7yilx22y+UhaqZsMjesfal99AFG5pFXWm6IjMA1jmNG+oKB+iL7osiT5bLhwBkTHJYSQK8bYUZPBb+s7nHPkD1vnffEVgb6AjKk1amaSIaGbk+5w9kM0SrCyxRS32KRpujcUsdMX50mvHFmS1mvlrpZVuc9eHCLF1hO/ZBRdK9egIqqa+mvegOisCGmdbHxu3qbc1WsCs6LTqrOIv3e1XtKUcDHeMyR0+8oYa3RjUCMOKYmuStYbQsh9kiQHzyXvogQD+bHKR/1aZUlqDAhAMcSinoWSl0ocoZ/Kucu2sbBWgEhQdDnRb9M0PdhWy0uCAc6oiCUfB9AkPlsDIsWXmvkGf75LkuRo28SXQUwh9BMkQ1IQQGpA2SqdEhuMlbUa0vLQ5Igqmo9y+UnIvtvaqrmkJghnNPbUbR2vAeUqTdOTTdMrUl8gr9aTvMShxFQrT90GSI2iX+kVqfg24sojaUUiJ+STowMhFLiOlkFFVvkDpbUO3W1nVzLp5SDun9XE6xAeAhC6bN0PIdZMolpZpsbl2gA221Xu2ZD1cdvZ5c7OzqehiLHSBcnYVK7L6/JVCHEYMzVuNA4pg6RL3q+AuJDpJnrhGDlxcLmAMbGnS3o+F3Fuq9MJIEWoRV5BV3vNKa7T3tnZuY7NNVDWP378eCOvCzfmkJTXweKqv04mS2eAFDMD69e4ZtVwN2B5AkHUBb2IXvoRmBAAoPY2B3nnIq6D7XSdv3NAGgCDV7ALH4FMPIgArK7vfnx8xOaBysyF+JlMJqvDqsvlEqENWEj4F48131dfQETzQ2wyUmPRgGNsNzb7Nutdv7ipumuOUDvaG4foTE2pVAGO7qpTbyLbXpDcAJG06EpH2Po0GEDKHfW8iN42xvLvD9BLlNLVM8TA5yABUSkMgB4fHyH/oYyhEwrPGQ5chZvkrC/0Cv7FczOZTO6HCMBgRZbPNN/muhvBIdsMwMghA0d35JCBATQCMgIyMAoMrDs/AY4afs4aklgJAAAAAElFTkSuQmCC");
        if (imgClose != null) {
            imgButton.setImageDrawable(imgClose);
        }
        imgButton.setBackgroundColor(getContext().getResources().getColor(
                android.R.color.background_light));
        imgButton.setOnTouchListener(mButtonTouchListener);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener set at the end of the constructor, which
                // reports inAppBrowserClosed to the delegate.
                InAppBrowser.this.dismiss();
            }
        });
        buttonPanel.addView(imgButton, imageButtonLayout);

        // Setup the Back button
        mBrowserBackButton = new ImageView(getContext());
        Drawable imgBack = Util.getDrawableFromBase64(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAACw0lEQVR4Xu3awXHaQACF4V1O3JwSkg5cQtxB3IFTAhfQ3sJJM1zcQkpwB3EJLsHpgArYjAgej40kVuyu9gl+zmLm6X16AgZZw0uqASuVhjAGELGLABBAxBoQi8NCABFrQCwOCwFErAGxOCwEELEGxOKwEEDEGhCLw0IAEWtALA4LAUSsAbE4LAQQsQbE4rAQQMQaEIvDQgARa0AsDgsBRKwBsTgsBJCwBjabze1ut3s0xmxns9l6uVy+hL1z2kdJLuSA8ccY8+VQ73NVVXfTrjosvRxIC4bx3v91zn0NO6VpHyUF0obR1GutvV+tVk/TrjosvQxIF4b3/qdz7nfY6Uz/KAkQMN4vpOIgYHxcdVEQMI5vscVAwGj/vCsCAkb3l4/RQcDo/yY4KggYp7+WjwYCxmmM/Y/gsMPijgIjvL/sIGCEY2RfCBjDMLKCgDEcIxsIGOdhZAEB43yM5CBgxGEkBQEjHiMZSF3XD9ba5oGEt//A9+mu7c+lFCTRv0Pquv5urW0eSLj216v3fh3772YUSNdt6oplXquq+hZz/ilAno0xNzEhLuW9KZ6OiQJpijys5OpRGgxjzK+it6y3K7sLhQ/14duPXggow0vve0cykL7bF0sJR0sKAkp48V1HJgcBJQ4lCwgo56NkAwHlPJSsIKAMR8kOAsowlFFAQAlHGQ0ElDCUUUFAOY0yOggo/ShFQEDpRikGAko7SlEQUI5RioOA8hFFAgSUdxQZEFD+o0iB9KBEP81x+heAxhFyIG0ozQME8/n8drFYbDVqy5dCEuQTSvME5A/nXPNky8W/ZEEuvvmOEwRETB4QQMQaEIvDQgARa0AsDgsBRKwBsTgsBBCxBsTisBBAxBoQi8NCABFrQCwOCwFErAGxOCwEELEGxOKwEEDEGhCLw0IAEWtALA4LAUSsAbE4LAQQsQbE4vwD/NL/dI/ruBQAAAAASUVORK5CYII=");
        if (imgBack != null) {
            mBrowserBackButton.setImageDrawable(imgBack);
        }
        mBrowserBackButton.setBackgroundColor(getContext().getResources().getColor(
                android.R.color.background_light));
        mBrowserBackButton.setScaleType(imageScaleType);
        // Starts disabled because there is no history yet. While it is disabled, taps reach
        // neither the touch listener nor the click listener. Client.onPageFinished enables it once
        // canGoBack is true.
        mBrowserBackButton.setEnabled(false);
        mBrowserBackButton.setOnTouchListener(mButtonTouchListener);
        mBrowserBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
            }
        });
        buttonPanel.addView(mBrowserBackButton, imageButtonLayout);

        // Setup the Forward button
        mBrowserForwardButton = new ImageView(getContext());
        Drawable imgFwd = Util.getDrawableFromBase64(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAACmElEQVR4Xu3c0XHTQBSF4V25AOiAdELogBLogPDiFtZ+SjpIK5RACXSAacBiPGNmPMIJK8vW/tH98yyPrs6nI3slTXLyD5VARk3jMEkQ2EkgiCCwBGDj2BBBYAnAxrEhgsASgI1jQwSBJQAbx4YIAksANo4NEQSWAGwcGyIILAHYODZEEFgCsHFsiCCwBGDj2BBBYAnAxrEhgsASgI1jQwRpk0Ap5S7n/JhSet913bf1ev2jzSSv7zVMQ0op33POH49x7Lqu+0REiQTyM+f84eT8RKJEAvmSc34eXDBwKGFADhClFDxKKJC3gBIOhI4SEoSMEhaEihIahIgSHoSGIshxYUL5SSzIyUqRgCLIYOneGkWQMzdfW6II8sLd8FYogrzyeKIFiiD/eUo1N4ogFY8N50QRpAJkzsWjIJUgc6EIMgJkDpTJINvt9qHv+68ppbuRx7a0za/yOHgyyGaz+XV4tWZp6V54PJNRrgGySym9u/AAlvax313X3U95vWgyyOGStd/vHwav2Cwt6JrjmYxx2MlkkJpJl7TNC2uSq2AIMvJMuTWGICNA5sAQpBJkLgxBKkDmxBDksju9V/sCP7d7f2WNe0B1UwwbAsMQ5AzI3N8ZwxG8ZJ0k0hrDhsAwBDmCEJrx99wIf8kiYYRvCA0jNAgRIywIFSMkCBkjHAgdIxTIW8AIBXLm7Zib3yisuLv/zyZh1iGllNP/dYLECNWQ4yXrqe/73Wq1+jzlVZ1Lzvzaz4RpSG0grbcTpLXAYP+CCAJLADaODREElgBsHBsiCCwB2Dg2RBBYArBxbIggsARg49gQQWAJwMaxIYLAEoCNY0MEgSUAG8eGCAJLADaODREElgBsHBsiCCwB2Dg2RBBYArBx/gDDhCh0qRUSzQAAAABJRU5ErkJggg==");
        if (imgFwd != null) {
            mBrowserForwardButton.setImageDrawable(imgFwd);
        }
        mBrowserForwardButton.setBackgroundColor(getContext().getResources().getColor(
                android.R.color.background_light));
        mBrowserForwardButton.setScaleType(imageScaleType);
        // Same rule as the back button, driven by canGoForward.
        mBrowserForwardButton.setEnabled(false);
        mBrowserForwardButton.setOnTouchListener(mButtonTouchListener);
        mBrowserForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goForward();
            }
        });
        buttonPanel.addView(mBrowserForwardButton, imageButtonLayout);

        // Setup the Refresh button
        ImageView refreshButton = new ImageView(getContext());
        refreshButton.setScaleType(imageScaleType);
        refreshButton.setPadding(6, 6, 6, 6);
        Drawable imgRefresh = Util.getDrawableFromBase64(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAHR0lEQVR4Xu2d3XHjNhDHsdSM6be4g/NVEKeCOBXEV8FdKjj7RSKfYj8R8ovlCqKrIOcKYlcQu4IoFeT0Zt8DN/PXgArFkBKJDwr0ATMej2ZAENgfdrH4WpIIySsJkFe1CZURAYhnnSAACUA8k4Bn1QkaEoB4JgHPqhM0JADxTAKeVSdoSADimQQ8q07QkADEMwloVmc6nZ4x829CiC/MfJWm6VyzqI3HgoZoSlFK+ZcQ4lg9vkiS5K1mUcMEcn19fcLM30MIzHyqWgGBFEIpGvaIXosfRHQvhFgQ0WI8Hj/YEFhRhpSSy+UlSWKlc1spxGZDi7KyLDsmop+FEBA+/o4M3wNIAHTPzHdpmi5MyvtmgEyn0/fMfCaEwJ/LdE9E88lk8knnJa8ayM3NzdHXr18/MvOHGhOkI68uz3whotnBwcHtxcXFytS1Sa8WiJTyoxDisoVJWipz8xhF0WOe5xDeomp6YOoANYqiozzPT4gIYw/+v9kh6BWYyWRy9U0CybLslIhuhBAnWwTwBLOCwXk8HmOw1k7KKThVWgjnoCktmPmXNE0x3jSmV6UhUkqAOG9oLTRhzswz04G3SZrKYcD7YSK/a8g3i+P4qsmMvQogShC/N2jFEhAODw9nXWy5tsoIITB2PT8/nxMR4NSBeWTmd3UdY/BAYDLyPP+jYay4jeP4si8QVYgA8/LygnEM41k1YSYOKBsmbNBAsiz7QERYZqimJ2Y+32WvTbSgy7MY12Au6xwANa6sl0cGC6QJBjN/Ojw8PN+XVjSBUmZsRkTvq3nKUAYJZAsMeDFWFuO6aECXvFmWXRLRr01QBgdEjRl/butlXQS0j7xNHYqI3jEznJN18notS3lTgLGx/hRF0Q+m84m+wTRAwaR0o21eA5FSAsbGhK86KPYtWJP3bXFK/NcQKeWs6j4OGUYh8el0es7MmNDWJi81RC2HYK6xTvCm0jTFjNiLpHo7BuvqPopR/bwEUmOqnuI4PvXJta3s9BlB8HpQr1NpZv7Jl0lfIbwsy7CDuGvltzMorzRELT1gj7nsedwmSdK0gNi5wbYegMnCcr9tKF4BqZlELeM4PvbJVNkC6rocK3vqUsp/ytqhjsVgsS6kjhIwBlLjowft6AihnN0YiJTysxACp0OK5OXYYSCjXh81AqKWSDCYl+cdb13t9PUqmT29zAhIjav7lCTJtj3yPTVzOK81AlI1V0R0MZlMsHQSkqYETIFseFdDXM3VlJuzx7SB1Ox3LJMkMT3u6ayhQylYG0iNu3uXJInr459Dkat2PU2AbGxxhsmgNoONB02A4LDyj0Vp2NacTCaYk4RkIAFrQHxc2TWQy94e1QZS3Vdg5jAhtIDRBIiTG0QW2rSXImzdOQxALOGzdedQG0h5542Z/07T1OoetSU59VaMrYNzJkBWO2+qxZe+n0R0TWbvQFw3cEjlV1e9TSyGtoYMSWCu61o9/sTMD2maFle3O70+AOkkrvrMysNan/UNQCwI1aSI6iEPk2WkoCEmJNSz1X0hk6OzAYgdINb2hQIQQyC294UCEEMgNecKjPaFAhBDINUD5qbnCgIQAyAujkEFIAZAai4nGZkrVCUA0QRSd+LfxN0tqhGAaAKpmQxaWfEOQDSA1GmH6WBuXUOqy88a7aw+gjBJ1qJ9WqjPuogsyxB+oxzpwdqJf2sa4gAIBGAt2qctIHUXW21ph9VB3QUQk30FWwDK5ShThTv45d1RqwfMvdUQwMCOpE87kVJKLLFvnM60ffypFyA2VdpFz29TZkM0B+uXk3oBggbb8NHbCM5FngYYVk1VH14WYiduhM0bIpTqbqASHMIRnri4KeZMQ+pCGA1NUxo0YxlF0amrqEbOgOAi/ZZ4U5dt4+O6MEFtytxX8DWnQNDwLaGN5nEcX/gWXEC5togP+b+7Ln2YXOdAdkBpFbS4TY+2kUdN+gCjegoTYwaCdToPS9gLEAUFkaxxf6QuPu7WoMU2hL2tDKUViIVVF0bK6ZhRrVdvQPBitf+MXlYX6lsrKL4JrNJHABAkp+5+JMLYnrnwpprq3SsQVGJH0GJkQTxDhBq/dSUItdOHoMnQiKaLqtYnfW06T+9AikptC1pcqjgC8M+jKHowdTOVduIKHiBs/QDAPoM77w1ICQwujzbFXi93qtUXcogI8djxyQr8XlZBofePRqM3eZ4fFZ+qaPmFniURwR3fa+CDvQMpzNiOoPhttF0rDxYxoyjCB13mPrjgXgApS1JFfEOs+PUNXy1J737ojpk/9+HK7q7Kfzm8A1IyZZgLwFXGBA1H+5u+89G2vasv9ODjMHmeA4TRR8HavrRrPm+BVBuinIDiM3mruxdEBA9pw4VW+yiFsFefzRuNRo+mTkFXwermtwYk3DnURbD5nE0g4c6hBSbWgFioSyginFz0rw8EDfGMSQASgHgmAc+qEzQkAPFMAp5VJ2hIAOKZBDyrTtCQAMQzCXhWnaAhngH5F1P97JIJDF9VAAAAAElFTkSuQmCC");
        if (imgRefresh != null) {
            refreshButton.setImageDrawable(imgRefresh);
        }
        refreshButton.setBackgroundColor(getContext().getResources().getColor(
                android.R.color.background_light));
        refreshButton.setOnTouchListener(mButtonTouchListener);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current page, which starts the spinner again through
                // Client.onPageStarted.
                mWebView.reload();
            }
        });
        buttonPanel.addView(refreshButton, imageButtonLayout);

        // Setup the button for opening the browser natively
        ImageView openInBrowserButton = new ImageView(getContext());
        openInBrowserButton.setScaleType(imageScaleType);
        openInBrowserButton.setPadding(6, 6, 6, 6);
        Drawable imgOpen = Util.getDrawableFromBase64(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAADl0lEQVR4Xu3dwZnSUBQF4PsqcDpwrMApYTrQErADli8rdZXAhulASxg7sIPRCsQKlCUs8vzeGPgYJJBwTpLn5GQ73Jt85+e+QAaIM22W5/nEOffezK6HjsMNfQAp7L8oih8pYMQsBGIWJ2TpnHuZwpNDIH9BJmb2IQUUgfQ8FtX56lPdbgXSI8g5DJ1DEsMQSE8gdZMRQnjnnHuyfGnJ6hjlFEaWZZ+Logj7hyCQDkHOYcRdC6RDgP3WTTAEkhiGQHoAaToZ20PRktUhSlsMTUhiGALpCOSSydCSlSCGJoSMgkyGJiRBDE0ICYUxGScnJM/za+fcwsxuzeyKdNz/S5tlCOFjvK7U5ICZGEcnpMKI/1Me87b03r86FwAb4yhIURT3Zvbm3ME857+HEH5mWXbyEyddYNSB/BrhMrV7fkWM+P/0U0tWVxh1IE+ux3vvdUl+bznoEkMgLdfdrjEE0gKkDwyBNATpC0MgDUD6xBDIGZC+MQRyAmQIDIHUgAyFIZAjIENiCOQAZGiMCuSbmb2uDu27O/zUw1jeqV+KsfdtK2tzlbju9JXn+a1zbhr/HkK4GyXIpRjVM3r/21aNrhI3eLW9e8joQBCMY2s+e0UZFQiKIZA2s97Tm76uz7mjmBDGZGy9BQJOCRNDS1ZiGAIBQNiToSUrQQxNyAUoXU2GJiRBDE1IC5T5fH5TluXDYUn86nHTTyU22Z1e9jZJycxms9k0hBA/Drvb2BiakIYY8WGLxeJqvV4vzexFdeWUOhk6h7TA2D40omw2m0lZlvdZlkUc+qYlix4p1lAgWH70aoHQI8UaCgTLj14tEHqkWEOBYPnRqwVCjxRrKBAsP3q1QOiRYg0FguVHrxYIPVKsoUCw/OjVAqFHijUUCJYfvVog9EixhgLB8qNXC4QeKdZQIFh+9GqB0CPFGgoEy49eLRB6pFhDgWD50asFQo8UaygQLD96tUDokWINBYLlR68WCD1SrKFAsPzo1QKhR4o1FAiWH71aIPRIsYYCwfKjVwuEHinWUCBYfvRqgdAjxRoKBMuPXi0QeqRYQ4Fg+dGrBUKPFGsoECw/erVA6JFiDQWC5UevFgg9UqyhQLD86NUCoUeKNRQIlh+9ug+Q39vfmKIf/fNvuPLeU+8dHH/ZevS3XgWeN1+892+B+n9KnW5OfHGcqxDCDfuH0h5vs1qh3FW37378iTxttQmszOxrCGHKxoh7/AMP6BhVFM0m5wAAAABJRU5ErkJggg==");
        if (imgOpen != null) {
            openInBrowserButton.setImageDrawable(imgOpen);
        }
        openInBrowserButton.setBackgroundColor(getContext().getResources().getColor(
                android.R.color.background_light));
        openInBrowserButton.setOnTouchListener(mButtonTouchListener);
        openInBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a page has a URL; getUrl returns null before anything has
                // loaded.
                if ((mWebView != null) && (mWebView.getUrl() != null)) {

                    Intent customIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mWebView.getUrl()));
                    // Only when Util.isIntentValid accepts the VIEW intent is it launched and the
                    // dialog closed.
                    if (Util.isIntentValid(customIntent, getContext())) {
                        // Prefers an explicit intent aimed at the first matching activity, and
                        // falls back to the implicit intent when resolveIntent returns null.
                        Intent intent = InAppBrowser.this.resolveIntent(customIntent);
                        if (intent != null) {
                            getContext().startActivity(intent);
                        } else {
                            getContext().startActivity(customIntent);
                        }
                        InAppBrowser.this.dismiss();
                    } else {
                        // With no app to take the URL, the dialog stays open and the failure is
                        // only logged.
                        Log.e(InAppBrowser.class.getSimpleName(),
                                "Unable to start activity for browsing URL : " + mWebView.getUrl());
                    }

                    // Broadcast that the URL is being opened in the native browser.
                    if (mBrowserEventDelegate != null) {
                        // This call sits outside the validity check, so it runs whether or not an
                        // activity was started. After a successful launch the delegate can
                        // therefore get both this callback and inAppBrowserClosed for one tap.
                        mBrowserEventDelegate.inAppBrowserOpenUrlInNativeBrowser(
                                InAppBrowser.this, mWebView.getUrl());
                    }
                }
            }
        });

        buttonPanel.addView(openInBrowserButton, imageButtonLayout);

        // Height 0 with ALIGN_PARENT_TOP and ABOVE the panel stretches the WebView from the top
        // edge down to the button bar, so the page never sits under the buttons.
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webViewLayoutParams.addRule(RelativeLayout.ABOVE, buttonPanel.getId());

        mWebView = new WebView(getContext());
        // Client routes link clicks and keeps the spinner and the navigation buttons in step with
        // loading.
        mWebView.setWebViewClient(new Client());
        // Wide viewport with overview mode lays pages out at their declared width, zoomed out to
        // fit the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The panel is already a child of the root here, so the ABOVE rule can find its sibling
        // with id 100.
        mParentLayout.addView(mWebView, webViewLayoutParams);

        // Any dismiss of this dialog ends here, whether from the close button or a link handed to
        // an external app.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Broadcast that the in app browser is being closed.
                if (mBrowserEventDelegate != null) {
                    mBrowserEventDelegate.inAppBrowserClosed(InAppBrowser.this);
                }
            }
        });
    }

    /**
     * Stops any load in progress and clears history, so back cannot return to a page from an
     * earlier use of this dialog. Only then does it load the new URL and show the dialog.
     */
    public void loadLandingPageUrl(String landingPageUrl) {
        mWebView.stopLoading();
        mWebView.clearHistory();
        mWebView.loadUrl(landingPageUrl);
        this.show();
    }

    /**
     * Blanks the view with about:blank and clears history, leaving the dialog itself open or
     * closed as it was.
     */
    public void clearBrowser() {
        mWebView.loadUrl("about:blank");
        mWebView.stopLoading();
        mWebView.clearHistory();
    }

    /**
     * Runs when the dialog stops, for example after a dismiss. Stopping the load here keeps a page
     * from carrying on loading once the dialog is gone.
     */
    @Override
    protected void onStop() {
        // Stop the webview from loading more
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onStop();
    }

    /**
     * This method will check for a activity that can resolve an implicit intent If found will
     * return explicit intent that can be used to launch that activity successfully.
     *
     * @param implicitIntent the intent to resolve
     * @return an explicit intent for the first matching activity, or null if none was found
     */
    private Intent resolveIntent(Intent implicitIntent) {
        // Uses the caller's context. With flags 0 the query does not limit results to activities
        // in the DEFAULT category.
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolvableActivities = pm.queryIntentActivities(implicitIntent, 0);
        // A null or empty list means nothing matched; the open button then launches the implicit
        // intent instead.
        if ((resolvableActivities == null) || (resolvableActivities.size() <= 0)) {
            return null;
        }
        // Takes the first entry in the order queryIntentActivities returns, without asking the
        // user to choose.
        ResolveInfo firstResolvedInfo = resolvableActivities.get(0);
        String packageName = firstResolvedInfo.activityInfo.packageName;
        String activityName = firstResolvedInfo.activityInfo.name;
        // Copying keeps the action, data and extras, and setting the component on the copy leaves
        // the argument untouched.
        Intent resolvableIntent = new Intent(implicitIntent);
        resolvableIntent.setComponent(new ComponentName(packageName, activityName));
        return resolvableIntent;
    }

    /**
     * Receives the WebView's loading events for this dialog and reaches into the dialog's views
     * and delegate directly.
     */
    private class Client extends WebViewClient {
        /**
         * One spinner per Client, created with the Client but attached to the root only on the
         * first page start.
         */
        ProgressBar progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyle);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Start the progressbar
            if (progressBar.getParent() == null) {
                // Guarded by the getParent check, so the spinner is attached only once; adding a
                // view that already has a parent throws IllegalStateException. Because it is added
                // after the WebView, it draws on top of the page, centred in the root.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                // Add the progress spinner
                mParentLayout.addView(progressBar, lp);
            }
            // Show the progress spinner
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Hides the spinner as soon as the error arrives, so a failed page does not leave it
            // spinning.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Refreshes both navigation buttons from the WebView history after each finished load.
            // After following one link canGoBack is true and back is enabled; after going back to
            // the first page it turns false, and forward becomes enabled.
            mBrowserBackButton.setEnabled(view.canGoBack());
            mBrowserForwardButton.setEnabled(view.canGoForward());
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks three cases in order. play.google.com links go to an external app, any other
            // URL starting with http (which includes https) stays in the WebView, and anything
            // else, such as a mailto: or tel: link, goes to an external app. The play.google.com
            // check must come first, since those URLs also start with http.
            if ((url != null)
                    && ((url.startsWith("https://play.google.com/")) || (url
                            .startsWith("http://play.google.com/")))) {
                // Create intent to launch the Google play app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The link is launched only if Util.isIntentValid accepts the intent; the delegate
                // hears of the URL before startActivity, and the dialog is closed afterwards.
                if (Util.isIntentValid(intent, mContext)) {
                    Log.w(TAG, "Opening Play store URL externally...");

                    // Broadcast that we don't want to handle the loading of this URL
                    if (mBrowserEventDelegate != null) {
                        mBrowserEventDelegate.inAppBrowserOpenUrlInNativeBrowser(
                                InAppBrowser.this, url);
                    }

                    // Open the URL in the Google Play app
                    mContext.startActivity(intent);
                    // Closing here also triggers inAppBrowserClosed through the dismiss listener.
                    InAppBrowser.this.dismiss();
                } else {
                    // When no app can take the link, it is only logged, and the final return true
                    // still keeps the WebView from loading it.
                    Log.w(TAG, "Unable to open landing page URL. " + url);
                }
            } else if ((url != null) && ((url.startsWith("http")))) {
                // Plain http link, let the WebView load it
                return false;
            } else {

                // For example, a tel: link lands here and becomes a VIEW intent for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (Util.isIntentValid(intent, mContext)) {
                    Log.w(TAG, "Unable to open URL in InAppBrowser. Opening externally");

                    // Broadcast that we don't want to handle the loading of this URL
                    if (mBrowserEventDelegate != null) {
                        mBrowserEventDelegate.inAppBrowserOpenUrlInNativeBrowser(
                                InAppBrowser.this, url);
                    }

                    // Open the URL in an external app
                    mContext.startActivity(intent);
                    InAppBrowser.this.dismiss();
                    // Returning true tells the WebView the URL was dealt with and must not be
                    // loaded in place.
                    return true;
                } else {
                    Log.w(TAG, "Unable to open landing page URL. " + url);
                }
            }
            // Reached by the play.google.com branch and by links no app can take; in both cases
            // the WebView does not load the URL.
            return true;
        }
    }
}
