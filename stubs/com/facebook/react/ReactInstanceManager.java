// Stand-in for React Native's ReactInstanceManager. Starting an app creates the
// ReactApplicationContext and every package's native modules, as React Native does when its JS
// starts; in place of running the JS bundle it logs (tag "ReactNative") the component it would
// render and its launch options.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    public static final String TAG = "ReactNative";
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /** Null until an app has been started, as in React Native. */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    void startReactApplication(String moduleName, Bundle launchOptions) {
        if (mCurrentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                modules.addAll(reactPackage.createNativeModules(context));
                reactPackage.createViewManagers(context);
            }
            context.initializeWithModules(modules);
            mCurrentReactContext = context;
        }
        Log.i(TAG, "Running \"" + moduleName + "\" with " + Arguments.fromBundle(launchOptions));
    }

    void onHostResume(Activity activity) {
        if (mCurrentReactContext != null) mCurrentReactContext.onHostResume(activity);
    }

    void onHostPause(Activity activity) {
        if (mCurrentReactContext != null) mCurrentReactContext.onHostPause(activity);
    }
}
