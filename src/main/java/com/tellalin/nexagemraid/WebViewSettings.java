package com.tellalin.nexagemraid;

/**
 * Web settings shared by the SDK's requests and web views.
 */
public final class WebViewSettings {
    private WebViewSettings() {
    }

    /**
     * The user-agent text the server gave; empty until fetched.
     */
    public static String userAgent = "";
}
