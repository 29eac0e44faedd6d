/*
 * Registers PermissionModule with React Native and adds no native views.
 */
package com.selvevik.permission;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a fresh PermissionModule bound to the context passed in and returns it
        // in a one-element list.
        return Arrays.<NativeModule>asList(
                new PermissionModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list means React creates no view managers from this package.
        return Collections.emptyList();
    }
}
