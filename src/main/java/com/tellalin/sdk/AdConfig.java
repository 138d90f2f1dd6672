/*
 * Describes one ad placement request as a mutable, serializable value. createWith sets the screen
 * name, reward flag and format, and the other fields keep their defaults until callers assign
 * them. clone and cloneConfig both produce a copy holding the same seven field values, with String
 * and enum references shared rather than duplicated. equals and hashCode treat two configs as the
 * same when the placement fields match, ignoring screen size.
 */
package com.tellalin.sdk;

import android.support.annotation.Keep;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.enums.AdVideoType;

import java.io.Serializable;

/**
 * Advertisement config holds meta-data of an ad.
 */
@Keep
public class AdConfig implements Serializable, Cloneable {
    /**
     * A fixed serialVersionUID means Java serialization checks this number instead of one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Interactive creative type.
     */
    public int igaType = 0;

    /**
     * Must stay non-null: hashCode calls hashCode on it, and equals compares it by identity.
     */
    public AdVideoType outStreamVideoType = AdVideoType.NONE;

    /**
     * Screen name identifying the ad placement.
     */
    public String screenName;

    /**
     * Whether ad is rewarded or un-rewarded.
     */
    public boolean isRewarded;

    /**
     * Ad format of the screen-name.
     */
    public AdFormat adFormat;

    /**
     * Screen width.
     */
    public int sWidth;

    /**
     * Screen height.
     */
    public int sHeight;

    /**
     * Fields not set here keep their defaults: igaType 0, outStreamVideoType NONE, sWidth and
     * sHeight 0.
     */
    public static AdConfig createWith(String screenName, boolean isRewarded, AdFormat adFormat) {
        AdConfig adConfig = new AdConfig();
        adConfig.screenName = screenName;
        adConfig.isRewarded = isRewarded;
        adConfig.adFormat = adFormat;
        return adConfig;
    }

    /**
     * @return advert-config with field's values copied from this object.
     */
    @Override
    public AdConfig clone() throws CloneNotSupportedException {
        AdConfig newAdConfig = (AdConfig) super.clone();
        newAdConfig.adFormat = this.adFormat;
        newAdConfig.screenName = this.screenName;
        newAdConfig.isRewarded = this.isRewarded;
        newAdConfig.sWidth = this.sWidth;
        newAdConfig.sHeight = this.sHeight;
        newAdConfig.igaType = this.igaType;
        newAdConfig.outStreamVideoType = this.outStreamVideoType;
        return newAdConfig;
    }

    /**
     * Builds the copy by hand without throwing CloneNotSupportedException; a field added to the
     * class must be copied here too, or the copy gets that field's default.
     */
    public AdConfig cloneConfig() {
        AdConfig newAdConfig = new AdConfig();
        newAdConfig.adFormat = this.adFormat;
        newAdConfig.screenName = this.screenName;
        newAdConfig.isRewarded = this.isRewarded;
        newAdConfig.sWidth = this.sWidth;
        newAdConfig.sHeight = this.sHeight;
        newAdConfig.igaType = this.igaType;
        newAdConfig.outStreamVideoType = this.outStreamVideoType;
        return newAdConfig;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AdConfig objAdConfig = (AdConfig) obj;
        // sWidth and sHeight are not compared, so two configs differing only in screen size are
        // equal; screenName must be non-null here or this throws NullPointerException.
        return this.screenName.equals(objAdConfig.screenName)
                && this.isRewarded == objAdConfig.isRewarded
                && this.adFormat == objAdConfig.adFormat
                && this.igaType == objAdConfig.igaType
                && this.outStreamVideoType == objAdConfig.outStreamVideoType;
    }


    @Override
    public int hashCode() {
        // Sums the hashes of the compared fields and then multiplies by 31; leaving out igaType
        // still keeps equal objects hashing equally, and screenName, adFormat and
        // outStreamVideoType must all be non-null.
        int ad_hcd = this.screenName.hashCode();
        ad_hcd += (this.isRewarded ? 1 : 0);
        ad_hcd += this.adFormat.hashCode();
        ad_hcd += this.outStreamVideoType.hashCode();
        ad_hcd = ad_hcd * 31;
        return ad_hcd;
    }

    public String toStringForLog() {
        // Gives e.g. "nonrewarded ad, ad-format: " followed by the format and the screen name for
        // an unrewarded config, and " rewarded ad, ..." with a leading space for a rewarded one.
        return (this.isRewarded ? " " : "non") + "rewarded ad, ad-format: " + this.adFormat + ", screen-name: " + this.screenName;
    }
}
