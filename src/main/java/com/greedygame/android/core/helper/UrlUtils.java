package com.greedygame.android.core.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.NetworkFactory;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlUtils {

    /**
     * Whether the url is opened outside the app: a well-formed absolute url (scheme and host)
     * that the SDK's own server does not serve. Pages on the SDK's server (engagement frames) are
     * shown in the app; a malformed url is never opened outside.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) return false;
        try {
            URI uri = new URI(url.trim());
            if (uri.getScheme() == null || uri.getHost() == null) return false;
            URI base = new URI(NetworkFactory.getInstance().getBaseUrl());
            return !(uri.getHost().equalsIgnoreCase(base.getHost()) && uri.getPort() == base.getPort());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The url with scheme and host in lower case, without fragment and trailing slash, so that
     * "HTTP://A.com/x/#top" and "http://a.com/x" are the same.
     */
    public static String normalizeUrl(String url) throws URISyntaxException {
        URI uri = new URI(url.trim());
        String scheme = uri.getScheme() == null ? null : uri.getScheme().toLowerCase();
        String host = uri.getHost() == null ? null : uri.getHost().toLowerCase();
        String path = uri.getRawPath();
        if (path != null && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        StringBuilder sb = new StringBuilder();
        if (scheme != null) sb.append(scheme).append(':');
        if (host != null) {
            sb.append("//");
            if (uri.getRawUserInfo() != null) sb.append(uri.getRawUserInfo()).append('@');
            sb.append(host);
            if (uri.getPort() != -1) sb.append(':').append(uri.getPort());
        }
        if (path != null) sb.append(path);
        if (uri.getRawQuery() != null) sb.append('?').append(uri.getRawQuery());
        return sb.toString();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("UrlUtls", "[ERROR] No app to open " + url);
        }
    }
}
