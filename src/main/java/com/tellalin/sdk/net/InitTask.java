/*
 * Posts the OS name, SDK level and device model to the init path. Only a successful response marks
 * initialisation as completed in TellalinStorage, which onResult does before UploadTask logs the
 * outcome.
 */
package com.tellalin.sdk.net;

import android.content.Context;
import android.os.Build;

import com.tellalin.sdk.utils.TellalinStorage;

import org.json.JSONObject;

/**
 * POST {base}init: the device, once; success is stored.
 */
public final class InitTask extends UploadTask {
    public InitTask(Context context) {
        super(context, "init", null);
    }

    @Override
    protected String getBody() {
        try {
            return new JSONObject().put("os", "android").put("osVersion", Build.VERSION.SDK_INT)
                    .put("model", Build.MODEL).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    protected void onResult(boolean success) {
        // On failure the stored flag is left unchanged.
        if (success) TellalinStorage.getStore(context).setInitCompleted(true);
    }
}
