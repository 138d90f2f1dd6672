/*
 * Wraps one entry of a campaign's asset array: it parses the type and builds a UnitConfig from the
 * entry's data object. It later carries a Uri set from outside, and Campaign keeps only assets
 * whose isValid check passes.
 */
package com.greedygame.android.core.campaign;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.unit.UnitConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Asset {

    private Uri uri;

    private AssetType type;

    private UnitConfig unitData;

    Asset(final JSONObject assetObj) {
        // A missing or unrecognised type string gives null here, which later makes isValid false.
        type = AssetType.fromValue(assetObj.optString("type"));

        JSONObject dataObj = assetObj.optJSONObject("data");

        if (dataObj == null) {
            Logger.d("AsetObj", "[ERROR] No raw data was found in asset. Cannot create unit data");
        } else {
            unitData = new UnitConfig(dataObj);
        }
    }

    public void setUri(Uri uri){
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    boolean isValid() {
        // All three must hold: a data object was present, UnitConfig accepts it, and the type was
        // recognised.
        return unitData != null && unitData.isValid() && type != null;
    }


    public UnitConfig getUnitData() {
        return unitData;
    }

    public AssetType getType() {
        return type;
    }

    enum AssetType {
        NATIVE("native"),
        FLOAT("float");

        private final String value;

        /**
         * Filled once from the constants in the static block below; the lookup is case-sensitive,
         * and any other string, including an empty one, maps to null.
         */
        private static final Map<String, AssetType> valuesByName = new HashMap<>();

        static {
            for (AssetType type : AssetType.values()) {
                valuesByName.put(type.value, type);
            }
        }

        /**
         * Get the {@link AssetType} from the value for that {@link AssetType}
         */
        public static AssetType fromValue(String value) {
            return valuesByName.get(value);
        }

        /**
         * Creates an {@link AssetType} with its string value.
         *
         * @param value The string value of the {@link AssetType}
         */
        AssetType(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
