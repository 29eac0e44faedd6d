/*
 * Holds only the React context it is constructed with and exposes no methods callable from JS; JS
 * finds it by the name getName returns.
 */
package com.selvevik.permission;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module "PermissionModule".
 */
public class PermissionModule extends ReactContextBaseJavaModule {

    public PermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PermissionModule";
    }
}
