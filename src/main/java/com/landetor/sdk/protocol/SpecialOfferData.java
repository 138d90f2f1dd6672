/*
 * Parses an offer record from a JSON object into private fields, and save() writes it back to a
 * JSON string with the same keys. It adds a used flag that callers can change and that the input
 * may omit. As in SpecialOffer, timing checks measure the remaining milliseconds against
 * LandeTor.GetServerTime(). Accessors replace a missing campaign or date with an empty string or
 * an epoch-zero Date. The timing methods instead return -1 when a date is missing.
 */
package com.landetor.sdk.protocol;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferData {
    private static final String TAG="GOW.SpecialOfferData";

    private String camp;
    private List<String> products = new ArrayList<String>();
    /**
     * Both factors keep 1.0 if parsing stops before their keys are read.
     */
    private float priceFactor = 1.0f;
    private float countFactor = 1.0f;
    private Date finishedAt;
    private Date activatedAt;
    private boolean redeemable=true;
    private boolean used = false;
    private Map<String, Object> customValues = new HashMap<>();
    private String payload;

    /**
     * Keys are read in a fixed order, and the first missing or mistyped key throws JSONException.
     * That exception is only logged, so the object is left partly filled: later fields keep their
     * defaults.
     */
    public SpecialOfferData(JSONObject data) {
        try {
            camp = data.getString("camp");
            priceFactor = (float)data.getDouble("priceFactor");
            countFactor = (float)data.getDouble("countFactor");
            redeemable = data.getBoolean("redeemable");
            finishedAt = new Date(data.getLong("finishedAt"));
            activatedAt = new Date(data.getLong("activatedAt"));
            payload = data.getString("payload");

            // Only used and custom are optional; every other key read here throws if it is absent.
            if(data.has("used"))
                used = data.getBoolean("used");

            if (data.has("custom"))
            {
                JSONObject cu = data.getJSONObject("custom");
                Iterator<String> it = cu.keys();
                while (it.hasNext())
                {
                    String name = it.next();
                    Object value = cu.get(name);
                    customValues.put(name, value);
                }
            }

            // products is read last, so any earlier failure leaves the list empty.
            JSONArray prod = data.getJSONArray("products");
            for(int i = 0; i < prod.length(); ++i)
                products.add(prod.getString(i));
        } catch (JSONException e) {
            L.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null if building the JSON throws. For example, when finishedAt was never parsed,
     * getTime() fails on null.
     */
    public String save() {
        try {
            JSONObject data = new JSONObject();
            data.put("camp", camp);
            data.put("priceFactor", priceFactor);
            data.put("countFactor", countFactor);
            data.put("redeemable", redeemable);
            data.put("finishedAt", finishedAt.getTime());
            data.put("activatedAt", activatedAt.getTime());
            data.put("used", used);
            data.put("payload", payload);
            // Written under "custom" so the constructor's optional branch reads the values back.
            data.put("custom", new JSONObject(customValues));

            JSONArray prod = new JSONArray();
            for (String product : products)
                prod.put(product);

            data.put("products", prod);

            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Map<String, Object> getCustomValues()
    {
        // Returns the field itself, so a caller's changes to the map show up in what save()
        // writes.
        return customValues;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getId(){
        return camp != null ? camp : "";
    }

    public Date getFinishedAt(){
        return finishedAt != null ? finishedAt : new Date(0);
    }
    public Date getActivatedAt(){ return activatedAt != null ? activatedAt : new Date(0); }

    public List<String> getProducts(){
        return products;
    }
    public float getPriceFactor(){
        return priceFactor;
    }
    public float getCountFactor(){
        return countFactor;
    }

    public boolean isExpired()
    {
        return getLeftTime() <= 0;
    }

    public boolean isActivated()
    {
        return getLeftTimeTillActivate() <= 0;
    }

    public String getPayload() {
        return payload;
    }

    public long getLeftTime() {
        try {
            // Returning -1 makes isExpired true for an offer without a finish date.
            if (finishedAt == null)
                return -1;
            return finishedAt.getTime() - LandeTor.GetServerTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public long getLeftTimeTillActivate() {
        // A missing activation date yields -1, so isActivated reports true.
        if(activatedAt == null) return -1;
        return activatedAt.getTime() - LandeTor.GetServerTime();
    }

    public boolean isRedeemable()
    {
        return redeemable;
    }
}
