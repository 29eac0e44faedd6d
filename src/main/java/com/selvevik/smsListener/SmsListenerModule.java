package com.selvevik.smsListener;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module "SmsListenerModule". Created when JS starts; it keeps the context in
 * contextModule, through which the receivers emit SMS events to JS.
 */
public class SmsListenerModule extends ReactContextBaseJavaModule {
    public static ReactApplicationContext contextModule;

    public SmsListenerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        contextModule = reactContext;
    }

    @Override
    public String getName() {
        return "SmsListenerModule";
    }
}
