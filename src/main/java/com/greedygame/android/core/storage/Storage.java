package com.greedygame.android.core.storage;

import java.io.File;

/**
 * The folder the SDK keeps its files under.
 */
public class Storage {

    private final File rootDir;

    public Storage(File rootDir) {
        this.rootDir = rootDir;
    }

    public File getRootDir() {
        return rootDir;
    }
}
