package com.greedygame.android.commons.utilities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * The last segment of the object's package, e.g. "agent" for an object of
     * com.greedygame.android.agent.
     */
    public static String getLastPackageName(Object object) {
        String pkg = object.getClass().getName();
        pkg = pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.')) : "";
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String getMd5Hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
