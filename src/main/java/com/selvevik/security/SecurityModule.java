/*
 * Lets JavaScript turn the window's secure flag on or off for the current activity and learn the
 * outcome through a promise. The change is posted to the main looper, so the promise settles
 * later, after toggleScreenSecurityMode has returned.
 */
package com.selvevik.security;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Objects;

public class SecurityModule extends ReactContextBaseJavaModule {
    ReactApplicationContext reactContext;

    public SecurityModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "SecurityModule";
    }

    @ReactMethod
    public void toggleScreenSecurityMode(boolean turnOn, Promise promise) {
        try {
            // Window flags belong to the main thread, so the runnable is queued there; the outer
            // catch only sees failures while creating the Handler or posting.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (turnOn) {
                            // If no activity is attached, requireNonNull throws on the main
                            // thread, outside this method's try block, and the promise is
                            // rejected here.
                            Activity activity = getCurrentActivity();
                            // Passing FLAG_SECURE as both value and mask sets that one bit and
                            // leaves the window's other flags as they were; Android then keeps the
                            // window out of screenshots and non-secure displays.
                            Objects.requireNonNull(activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                        } else {
                            Activity activity = getCurrentActivity();
                            Objects.requireNonNull(activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }

                        // promise success
                        promise.resolve("success");
                    } catch (Exception e) {
                        // Rejects with code "error" and the exception's message, which may be
                        // null.
                        promise.reject("error", e.getMessage());
                    }
                }
            });
        }
        catch (Exception e) {
            promise.reject("error", e.getMessage());
        }
    }
}
