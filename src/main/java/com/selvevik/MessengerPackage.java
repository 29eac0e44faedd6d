/*
 * Supplies React Native with six native modules, each built on the same ReactApplicationContext
 * when the bridge asks for them.
 */
package com.selvevik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selvevik.imageProcess.ImageProcessModule;
import com.selvevik.mmsListener.MmsListenerModule;
import com.selvevik.navController.NavModule;
import com.selvevik.security.SecurityModule;
import com.selvevik.sms.SmsModule;
import com.selvevik.smsListener.SmsListenerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules that have no package of their own. No view managers are
 * exported.
 */
public class MessengerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Constructing MmsListenerModule here is what stores the context the receivers emit
        // through, so that context exists only once JS has started. Arrays.asList gives a
        // fixed-size list.
        return Arrays.<NativeModule>asList(
                new NavModule(reactContext),
                new SecurityModule(reactContext),
                new ImageProcessModule(reactContext),
                new SmsModule(reactContext),
                new SmsListenerModule(reactContext),
                new MmsListenerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list keeps the package valid while it adds no UI components.
        return Collections.emptyList();
    }
}
