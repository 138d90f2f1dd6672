package com.greedygame.android.core.storage;

import android.content.Context;

/**
 * The one storage root of the SDK: the app's files folder. Campaign files go under
 * &lt;root&gt;/greedygame/&lt;campaign_id&gt;/.
 */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    private Storage storage;

    public static StorageManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        storage = new Storage(context.getFilesDir());
    }

    public Storage getStorage() {
        return storage;
    }

    public String getRootPath() {
        return storage.getRootDir().getAbsolutePath();
    }
}
