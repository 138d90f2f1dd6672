/*
 * Asks a configured endpoint which categories known apps belong to and counts the categories of
 * the apps installed on the device. The URL, parameters and method come from the "get_categories"
 * ApiConfig in CampaignRegistry; without it the URL is empty and the method is GET. parseCategory
 * turns the response into a JSON object mapping category to count, and notifyResult hands that
 * string, or errorMessage on failure, to the listener.
 */
package com.tellalin.sdk.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tellalin.sdk.CampaignRegistry;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.models.ApiConfig;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.StringUtils2;
import com.tellalin.sdk.utils.UrlEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetCategoryTask extends BaseRequestTask<String> {

    private final ApiConfig categoryConfig;
    private String errorMessage = "";
    private CategoryListener listener;

    public GetCategoryTask(Context context, CategoryListener listener) {
        super(context);
        // May be null; getUrl, getParameters and getMethodType each check for that.
        categoryConfig =  CampaignRegistry.getInstance().get("get_categories");
        this.listener = listener;
    }

    @Override
    protected String parseResponse(String response) {
        return parseCategory(response);
    }

    @Override
    protected String getUrl() {
        String baseUrl = "";
        if (categoryConfig != null && StringUtils2.hasText(categoryConfig.getUrl())) {

            baseUrl = categoryConfig.getUrl();

            if ("https://ads.example/api/".contains("testplay"))
                baseUrl = baseUrl.replace("https://ads.example/api/", "https://testplay.ads.example/api/");
        }
        return baseUrl;
    }

    @Override
    protected String getParameters() {

        if (categoryConfig != null && StringUtils2.hasText(categoryConfig.getParameters())) {
            // The configured parameter template is expanded by UrlEncoder with the context.
            return UrlEncoder.buildParams(context, categoryConfig.getParameters());
        } else {
            return "";
        }

    }

    /**
     * Expects a JSON object whose "response" field holds, as text, a JSON array of objects mapping
     * package names to category names. Example:
     * [{"com.a":"games","com.b":"news"},{"com.c":"games"}] with com.a and com.c installed gives
     * {"games":2}.
     */
    protected String parseCategory(String response) {

        String appList;
        try {
            if (CampaignUtils.isNotEmpty(response)) {
                // Package names of all installed applications are collected first for the
                // membership test below.
                List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                List<String> installedApps = new ArrayList<>();
                for (ApplicationInfo packageInfo : packages) {
                    installedApps.add(packageInfo.packageName);

                }
                JSONObject jsonObject = new JSONObject(response);
                appList = jsonObject.optString("response").trim();
                // An empty response or a blank "response" field falls through to null with
                // errorMessage unchanged, so the listener gets an empty message.
                if (StringUtils2.hasText(appList)) {
                    JSONArray jsonArray = new JSONArray(appList);
                    JSONObject result = new JSONObject();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject packageObject = jsonArray.optJSONObject(i);
                        if (packageObject != null) {
                            Iterator<String> appKeys = packageObject.keys();
                            while (appKeys.hasNext()) {
                                String packageName = appKeys.next();
                                if (installedApps.contains(packageName)) {
                                    // A category value that is not a string throws here, and the
                                    // whole parse fails as ERROR_UNKNOWN.
                                    String category = (String) packageObject.get(packageName);

                                    int categoryCount = result.optInt(category, 0);
                                    // optInt gives 0 for a category not yet seen, so its first
                                    // match stores 1.
                                    result.put(category, ++categoryCount);
                                }
                            }
                        }
                    }

                    Logger.i("Category data :" + result.toString());
                    // Having no installed package in the list is reported as its own failure.
                    if (result.length() > 0)
                        return result.toString();
                    else {
                        errorMessage = "Failed to get matching category";
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.printStackTrace("Network request failed ", e);
        }
        return null;
    }

    @Override
    protected RequestMethodType getMethodType() {
        return categoryConfig != null ? categoryConfig.getRequestMethod() : RequestMethodType.GET;
    }

    protected void notifyResult(String result) {
        if (listener == null) {
            Logger.d("resultDelegate for GetCategoryTask not present, cannot notify result!");
        } else {
            if (result != null)
                listener.onSuccess(result);
            else
                listener.onFailure(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    public interface CategoryListener extends ResultCallback<String, Object> {
    }
}
