/*
 * Sends the caller's JSON string of category counts unchanged as the body to the category path,
 * relying on UploadTask for the URL, the POST method and the result handling.
 */
package com.tellalin.sdk.net;

import android.content.Context;

/**
 * POST {base}category: the category counts, e.g. {"games":1}.
 */
public final class CategoryUpdateTask extends UploadTask {
    private final String data;

    public CategoryUpdateTask(Context context, String data, CategoryUpdateCallback callback) {
        super(context, "category", callback);
        this.data = data;
    }

    @Override
    protected String getBody() {
        return data;
    }

    public interface CategoryUpdateCallback extends ResultCallback<Void, String> {
    }
}
