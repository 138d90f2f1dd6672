// Stand-in for com.google.android.gms.ads.mediation.VersionInfo (the ad service's SDK): a version
// as major.minor.micro.
package com.google.android.gms.ads.mediation;

/**
 * Plain holder of three version numbers, read back unchanged by the getters.
 */
public class VersionInfo {

    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMicroVersion() {
        return microVersion;
    }
}
