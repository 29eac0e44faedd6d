package com.selvevik.mmsListener;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module "MmsListenerModule". Created when JS starts; it keeps the context in
 * contextModule, through which the receivers emit MMS and call events to JS.
 */
public class MmsListenerModule extends ReactContextBaseJavaModule {
    public static ReactApplicationContext contextModule;

    public MmsListenerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        contextModule = reactContext;
    }

    @Override
    public String getName() {
        return "MmsListenerModule";
    }
}
