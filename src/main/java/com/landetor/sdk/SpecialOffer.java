/*
 * Public data holder for an offer. Its timing checks subtract LandeTor.GetServerTime() from the
 * stored dates. Expiry and activation count as reached once the remaining milliseconds fall to
 * zero or below.
 */
package com.landetor.sdk;

import java.util.Date;
import java.util.Map;

public class SpecialOffer {
    public String campaign;
    public String product;
    public float priceFactor;
    public float countFactor;
    public Date finishedAt = new Date();
    public Date activatedAt = new Date();
    public Map<String, Object> customValues;
    public boolean redeemable = true;
    public String payload;

    public boolean isExpired()
    {
        return getLeftTime() <= 0;
    }

    public boolean isActivated()
    {
        return getLeftTimeTillActivated() <= 0;
    }

    public long getLeftTime()
    {
        try
        {
            if (finishedAt == null) {
                // Returning -1 makes isExpired report true when no finish date is set.
                return -1;
            }

            return finishedAt.getTime() - LandeTor.GetServerTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public long getLeftTimeTillActivated()
    {
        if (activatedAt == null) {
            // A missing activation date also yields -1, so isActivated reports true.
            return -1;
        }

        return activatedAt.getTime() - LandeTor.GetServerTime();
    }

    public boolean hasCountFactor(){
        // Only values strictly above 1 return true; 1.0 returns false.
        return countFactor > 1;
    }

    public boolean hasPriceFactor(){
        // Only values strictly below 1 return true; 1.0 returns false.
        return priceFactor < 1;
    }
}
