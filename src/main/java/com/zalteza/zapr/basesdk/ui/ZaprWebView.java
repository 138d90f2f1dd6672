/*
 * A WebView subclass that adds only a context-only constructor.
 */
package com.zalteza.zapr.basesdk.ui;

import android.content.Context;
import android.webkit.WebView;

public class ZaprWebView extends WebView {

	public ZaprWebView(Context context) {
		super(context);
		
	}
}
