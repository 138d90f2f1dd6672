/*
 * Reads a colour resource with Context.getColor on API 23 and later and with the older
 * Resources.getColor below that.
 */
package com.greedygame.android.commons.utilities;

import android.content.Context;
import android.os.Build;

public class ResourceUtils {

    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
