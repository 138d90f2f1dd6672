/*
 * Invocation handler that returns null for every proxied call; its two referrer-style callback
 * methods have empty bodies and keep no state.
 */
package com.landetor.sdk.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InstallReferrerProxy implements InvocationHandler {

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        return null;
    }

    public void onInstallReferrerSetupFinished(int i)
    {

    }

    public void onInstallReferrerServiceDisconected()
    {

    }


}
