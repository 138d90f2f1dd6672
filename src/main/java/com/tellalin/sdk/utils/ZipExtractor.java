/*
 * Unpacks a zip archive entry by entry, streaming through a 4 KB buffer into the destination
 * folder, which is created first. Before anything is written, each entry's canonical path is
 * checked against the destination's canonical path.
 */
package com.tellalin.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder; entries that would leave the folder are refused.
 */
public class ZipExtractor {
    private final String zipFile;
    private final String destPath;

    public ZipExtractor(String zipFile, String destPath) {
        this.zipFile = zipFile;
        this.destPath = destPath;
    }

    public void extract() throws IOException {
        File dest = new File(destPath);
        dest.mkdirs();
        // Adding the separator stops the prefix check from accepting a sibling folder. For
        // example, a root of "/data/a" must not match "/data/ab/x".
        String root = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry e;
            byte[] buf = new byte[4096];
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dest, e.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry such as "../x"
                // lands outside root and throws. That stops extraction, and any entries already
                // written stay on disk.
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("bad zip entry: " + e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created here because an archive may list files without
                    // listing their directories first.
                    out.getParentFile().mkdirs();
                    // zin.read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies exactly one entry.
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = zin.read(buf)) != -1) os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
