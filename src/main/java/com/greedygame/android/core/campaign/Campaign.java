/*
 * Parses a campaign response JSON string into its id, random value, beacons, impression URLs,
 * partner info and the list of valid assets, and answers questions about those assets. Invalid
 * asset entries are dropped but still counted, so isAllAssetsLoaded reports whether every entry in
 * the response survived parsing. Only the last failing asset's description is kept in
 * errorMessage.
 */
package com.greedygame.android.core.campaign;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.mediation.PartnerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {

    private String campaignId = "";

    private String random;

    private ArrayList<Asset> assets = new ArrayList<>();

    private JSONArray beacons = new JSONArray();

    private List<String> impressions = new ArrayList<>();

    private int assetCount = 0;

    private boolean lifecycle;

    private PartnerInfo partner;

    private String errorMessage;

    public Campaign(final String campaignJson) {
        JSONObject campaignObj;

        try {
            campaignObj = new JSONObject(campaignJson);
        } catch (JSONException e) {
            Logger.d("CampObj", "[ERROR] Parsing with response json failed. Campaign object cannot be populated");
            // On malformed JSON the object keeps its field defaults: an empty id, an empty assets
            // list and an empty beacons array, with null random, partner and errorMessage.
            return;
        }

        campaignId = campaignObj.optString("campaign_id");
        random = campaignObj.optString("random");
        // optJSONArray returns null when the key is absent and replaces the empty default, so
        // getBeacons can return null.
        beacons = campaignObj.optJSONArray("beacons");

        lifecycle = campaignObj.optBoolean("lifecycle", true);
        partner = new PartnerInfo(campaignObj.optJSONObject("partner"));

        JSONArray assetsArray = campaignObj.optJSONArray("assets");

        if (assetsArray != null) {
            // Counts every entry, including nulls and invalid ones; for example, 3 entries with
            // one invalid leave assetCount at 3 and assets at size 2.
            assetCount = assetsArray.length();
            for (int i = 0; i < assetCount; i++) {
                JSONObject assetObj = assetsArray.optJSONObject(i);

                if (assetObj != null) {
                    Asset asset = new Asset(assetObj);
                    if (asset.isValid()) {
                        assets.add(asset);
                    }else{
                        // Later failures overwrite earlier ones, and the stored message is the
                        // unit id itself whenever one is present.
                        if(asset.getUnitData() !=null) {
                            if (TextUtils.isEmpty(asset.getUnitData().getUnitId())){
                                errorMessage="Unit id not available";
                            }else{
                                errorMessage=asset.getUnitData().getUnitId();
                            }
                        }else {
                            errorMessage ="UnitData null";
                        }
                    }
                }
            }
        }

        JSONArray impArray = campaignObj.optJSONArray("impressions");

        if (impArray != null){
            for (int i=0;i<impArray.length();i++){
                String imp = impArray.optString(i);
                if(!TextUtils.isEmpty(imp)){
                    impressions.add(imp);
                }
            }
        }
    }

    public String getErrorMessage(){
        return errorMessage;
    }


    Asset findAssetByUnitId(final String unitId) {
        Asset retAsset = null;

        for (int i = 0; i < assets.size(); i++) {
            // Match is case-insensitive and the loop keeps going, so with duplicates the last
            // matching asset wins, and null means no match; every asset needs unit data with a
            // unit id.
            if (assets.get(i).getUnitData().getUnitId().equalsIgnoreCase(unitId)) {
                retAsset = assets.get(i);
            }
        }
        return retAsset;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getRandom() {
        return random;
    }

    public JSONArray getBeacons() {
        return beacons;
    }

    public ArrayList<Asset> getAssets() {
        return assets;
    }

    public void setAssets(final List<Asset> assetsList) {
        // The cast requires an ArrayList argument; resetting assetCount makes isAllAssetsLoaded
        // true for the new list.
        this.assets = (ArrayList<Asset>) assetsList;
        assetCount = assets.size();
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public boolean isAllAssetsLoaded() {
        return assetCount == assets.size();
    }

    public boolean allHaveUnitData() {
        // An empty list gives true; any asset whose unit content is null gives false.
        for (Asset asset : assets) {
            if (asset.getUnitData().getContent() == null) {
                return false;
            }
        }
        return true;
    }

    public boolean hasFloatAsset() {
        for (Asset asset : assets) {
            if (asset.getType() == Asset.AssetType.FLOAT) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNativeAsset() {
        for (Asset asset : assets) {
            if (asset.getType() == Asset.AssetType.NATIVE) {
                return true;
            }
        }
        return false;
    }

    public int countFloatAssets() {
        int count = 0;
        for (Asset asset : assets) {
            if (asset.getType() == Asset.AssetType.FLOAT) {
                count++;
            }
        }
        return count;
    }

    public int countNativeAssets() {
        int count = 0;
        for (Asset asset : assets) {
            if (asset.getType() == Asset.AssetType.NATIVE) {
                count++;
            }
        }
        return count;
    }

    String getBaseCampaignId() {
        // Drops everything from the last dash on: "abc-12-3" gives "abc-12", and an id without a
        // dash comes back unchanged.
        return campaignId.contains("-") ? campaignId.substring(0, campaignId.lastIndexOf("-")) : campaignId;
    }

    public PartnerInfo getPartner() {
        return partner;
    }
}
