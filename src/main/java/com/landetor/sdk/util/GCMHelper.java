/*
 * Looks up the GCM messaging and instance ID classes by reflection, so nothing here refers to them
 * at compile time, and fetches a registration token through them. The constructor stores the
 * sender ID and both classes and logs what is missing. requestToken invokes the instance ID
 * methods only when isGCMAvailable passes, and exceptions during the request are logged and give a
 * null token.
 */
package com.landetor.sdk.util;

import android.content.Context;
import android.os.Bundle;

import com.landetor.sdk.L;

import java.lang.reflect.InvocationTargetException;

public class GCMHelper {

    private static final String TAG = "GCMHelper";
    /**
     * This scope string is passed as the second argument of getToken.
     */
    private static final String INSTANCE_ID_SCOPE = "GCM";

    private static final String REF_FULL_CLASS_GoogleCloudMessaging =  "com.google.android.gms.gcm.GoogleCloudMessaging";
    private static final String REF_FULL_CLASS_InstanceID = "com.google.android.gms.iid.InstanceID";

    Class<?> CloudMessaging = null;
    Class<?> InstanceID = null;
    String androidID = null;

    public GCMHelper(String senderID) {

        try
        {
            androidID = senderID;

            try
            {
                // Use Reflection here.
                CloudMessaging = Class.forName(REF_FULL_CLASS_GoogleCloudMessaging);
                // If the first lookup throws, this line is skipped and both classes stay null, so
                // the first warning below is the one logged.
                InstanceID = Class.forName(REF_FULL_CLASS_InstanceID);
            }
            catch (Exception ignored)
            {
                ignored.printStackTrace();
            }

            // Only the first unmet requirement is logged, checked in this order: messaging class,
            // instance ID class, sender ID.
            if (CloudMessaging == null)
            {
                L.w(TAG, "GCM cannot be requested. Class " + REF_FULL_CLASS_GoogleCloudMessaging + " not found");
            }
            else if (InstanceID == null)
            {
                L.w(TAG, "GCM cannot be requested. Class " + REF_FULL_CLASS_InstanceID + " not found");

            }
            else if (androidID == null || androidID.isEmpty())
            {
                L.w(TAG, "GCM cannot be requested. Android campaign not set.");

            }
            else
            {
                L.i(TAG, "GCM can be requested.");

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isGCMAvailable() {

        return androidID != null && !androidID.isEmpty() && CloudMessaging != null && InstanceID != null;
    }

    public String requestToken(Context context) {

        try {

            String token = null;

            if (isGCMAvailable()) {

                try {

                    // getInstance is static, hence the null target, and the object it returns is
                    // the receiver for getToken.
                    Object instance = InstanceID.getMethod("getInstance", Context.class).invoke(null, context);

                    // The arguments are the sender ID, the GCM scope and no extras bundle, and the
                    // result is cast to String.
                    token = (String) InstanceID.getMethod("getToken", String.class, String.class, Bundle.class).invoke(
                            instance, androidID, INSTANCE_ID_SCOPE, null);
                }
                catch (NoSuchMethodException e) {
                    // The specific reflection exceptions come before the general Exception because
                    // Java requires subclasses to be caught first, and each handler logs the error
                    // and leaves token null.
                    L.e(TAG, "Error while getting GCM token (NoSuchMethodException)");
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    L.e(TAG, "[2] Error while getting GCM token (IllegalAccessException)");
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    L.e(TAG, "[3] Error while getting GCM token (InvocationTargetException)");
                    e.printStackTrace();
                }
                catch (Exception e) {
                    L.e(TAG, "[4] Error while getting GCM token (Exception)");
                    e.printStackTrace();
                }
            }

            return token;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
