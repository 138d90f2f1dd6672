/*
 * Tests that InstallReferrerHelper reports its outcome through a callback taking an error flag and
 * a referrer string, recorded in results as "error url". With no referrer service installed, the
 * helper reports an error and an empty string. With the store package's referrer service
 * registered and bound to a local stub, it reports no error and the referrer the stub returns.
 */
package com.landetor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /**
     * The helper is built only for its side effect, since the lambda is what fills results. Idling
     * the main looper runs whatever the helper posted there, before the caller reads results.
     */
    private void ask() {
        new InstallReferrerHelper(app, (error, url) -> results.add(error + " " + url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noReferrerService() {
        ask();
        // The expected "true " is the error flag true, a space and an empty url. A null url would
        // have printed as "true null" instead.
        assertEquals(Collections.singletonList("true "), results);
    }

    @Test
    public void referrerFromTheStoreService() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Robolectric hands this stub to any bindService call for the component. The
        // attachInterface call in the initializer makes queryLocalInterface on the binder return
        // this object, so the helper talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            {
                attachInterface(this, IGetInstallReferrerService.class.getName());
            }

            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                return answer;
            }
        });
        ask();
        assertEquals(Collections.singletonList("false utm_source=com.example.game"), results);
    }
}
