/*
 * Checks SecurityUtil's installer, debug-flag, tamper and purchase-signature answers against the
 * Robolectric application. The installer name and the debuggable flag are changed in place between
 * calls. Each test calls Util.setContext before using the overloads that take no Context.
 */
package com.veldatro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.veldatro.plugins.utilities.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    @Test
    public void installerAndDebugChecks() {
        Application app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        String pkg = app.getPackageName();

        // An installer name that extends com.android.vending still counts as the Play Store.
        // Another store's name or a null installer does not, and null is reported as Unknown.
        app.getPackageManager().setInstallerPackageName(pkg, "com.android.vending.beta");
        assertTrue(SecurityUtil.isBuildInstalledFromPlayStore());
        assertEquals("com.android.vending.beta", SecurityUtil.getInstallerName());
        app.getPackageManager().setInstallerPackageName(pkg, "com.other.store");
        assertFalse(SecurityUtil.isBuildInstalledFromPlayStore(app));
        app.getPackageManager().setInstallerPackageName(pkg, null);
        assertFalse(SecurityUtil.isBuildInstalledFromPlayStore(app));
        assertEquals("Unknown", SecurityUtil.getInstallerName(app));

        // The debuggable flag is set and cleared directly on ApplicationInfo, and each change
        // shows on the next call.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(SecurityUtil.isDebuggable(app));
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(SecurityUtil.isDebuggable(app));
    }

    @Test
    public void tamperAndPurchaseChecksFailClosedWithoutTheirKeys() {
        Application app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        // no signature asset and no native key library in this build
        assertTrue(SecurityUtil.isBuildModified());
        assertTrue(SecurityUtil.isBuildModified(app, false));
        // Verifying a purchase JSON against a signature returns false rather than accepting it.
        assertFalse(SecurityUtil.verifySignature(app, "c2lnbmF0dXJl", "{\"orderId\":\"1\"}"));
    }
}
