/*
 * Lets JavaScript hide or restore the Android navigation bar of the current activity. Both bridge
 * methods hop to the UI thread and look up the activity only when the queued task runs; hideNavBar
 * goes through hideSystemUI, while showNavBar sets its own flags inline. If no activity is
 * attached at that moment, nothing changes.
 */
package com.selvevik.navController;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class NavModule extends ReactContextBaseJavaModule {
    ReactApplicationContext reactContext;

    public NavModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "NavModule";
    }

    @ReactMethod
    public void hideNavBar(){
        try {
            // View flags may only be changed on the UI thread, so the work is queued there and
            // this method returns before it runs.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSystemUI();
                }
            });
        } catch (Exception e){
        }
    }

    /**
     * Does no thread switch itself, so a direct caller must already be on the UI thread.
     */
    public void hideSystemUI(){
        if (this.getCurrentActivity() == null)
        {
            return;
        }
        // These flags replace any set before. showNavBar sets the same flags without
        // LAYOUT_HIDE_NAVIGATION and HIDE_NAVIGATION.
        this.getCurrentActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @ReactMethod
    public void showNavBar(){
        try {
            UiThreadUtil.runOnUiThread(() -> {
                if (this.getCurrentActivity() != null)
                {
                    this.getCurrentActivity().getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });
        } catch (Exception e){
        }
    }
}
