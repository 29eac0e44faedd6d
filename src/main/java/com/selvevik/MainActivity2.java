package com.selvevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selvevik.boost.RestarterBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Runs the same "Messenger" component as MainActivity with the same startup steps, except that it
 * shows no splash screen. Its launch options differ: exactly one extra group is chosen by
 * priority, and when none matches, app_mode falls back to "call". Later intents are forwarded to
 * JavaScript as "onNewIntent" events, exactly as in MainActivity.
 */
public class MainActivity2 extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // With null here, saved view state is never restored and every creation starts from scratch.
    super.onCreate(null);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      RestarterBroadcastReceiver.Companion.startWorker(this);
    }

    checkScreenSecurity();
  }

  private void checkScreenSecurity(){
    // Uses the same preferences file and key as MainActivity, so one stored setting controls
    // FLAG_SECURE in both activities.
    SharedPreferences sharedPreferences = this.getSharedPreferences(MainActivity.NATIVE_STORAGE, Context.MODE_PRIVATE);
    if(sharedPreferences.getString(MainActivity.SCREEN_SECURITY,"false").equals("true")) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) hideNavigationBar();

  }

  public void hideNavigationBar() {
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      private Bundle mInitialProps = null;
      @Override
      protected void onCreate(Bundle savedInstanceState) {

          Intent intent = getIntent();
          // A SENDTO data URI is decoded with "+" kept literal, and "smsto:" and "sms:" are
          // removed, e.g. "sms:5551234" gives "5551234". A decoding failure leaves send_to empty.
          if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SENDTO)) {
              String data = intent.getDataString();
              if (data != null) {
                  String decodeData = "";

                  try {
                      decodeData = URLDecoder.decode(data.replace("+", "%2B"), "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                      e.printStackTrace();
                  }
                  mInitialProps = new Bundle();
                  mInitialProps.putString("send_to",decodeData.replace("smsto:","").replace("sms:",""));
              }
          }
        // Props are prepared first because super.onCreate loads the React app and reads
        // getLaunchOptions then.
        super.onCreate(savedInstanceState);
        hideNavigationBar();
      }

      @Override
      protected Bundle getLaunchOptions() {
        // The groups form a priority chain: phoneNumber, then thread_id, then app_mode. An intent
        // with both phoneNumber and app_mode therefore gets only the phoneNumber keys, and an
        // intent with none gets app_mode "call".
        Bundle initialProperties = new Bundle();
        if (getIntent().getStringExtra("phoneNumber") != null) {
          initialProperties.putString("phoneNumber", getIntent().getStringExtra("phoneNumber"));
          initialProperties.putString("startTime", getIntent().getStringExtra("startTime"));
          initialProperties.putString("endTime", getIntent().getStringExtra("endTime"));
          initialProperties.putString("status", getIntent().getStringExtra("status"));
        } else if (getIntent().getIntExtra("thread_id",-1) != -1) {
          // A thread_id of -1 counts as absent. _id falls back to -1 when the "id" extra is
          // missing.
          initialProperties.putInt("_id", getIntent().getIntExtra("id",-1));
          initialProperties.putInt("thread_id", getIntent().getIntExtra("thread_id",-1));
        }else if (getIntent().getStringExtra("app_mode") != null) {
          initialProperties.putString("app_mode", getIntent().getStringExtra("app_mode"));
        } else {
          initialProperties.putString("app_mode", "call");
        }
        // SENDTO props replace everything built above, including the "call" default.
        if(mInitialProps!= null) return mInitialProps;
        return initialProperties;
      }
    };
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Unlike getLaunchOptions, these checks are independent and add no "call" default. Each match
    // emits a separate event. All of them are dropped while the React context is null.
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();

    if (intent.getStringExtra("phoneNumber") != null && reactContext != null) {
      WritableNativeMap params = new WritableNativeMap();
      params.putString("phoneNumber", intent.getStringExtra("phoneNumber"));
      params.putString("startTime", intent.getStringExtra("startTime"));
      params.putString("endTime", intent.getStringExtra("endTime"));
      params.putString("status", intent.getStringExtra("status"));
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onNewIntent", params);
    }

    if (intent.getIntExtra("thread_id",-1) != -1 && reactContext != null) {
      WritableNativeMap params = new WritableNativeMap();
      params.putInt("_id", intent.getIntExtra("id",-1));
      params.putInt("thread_id", intent.getIntExtra("thread_id",-1));
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onNewIntent", params);
    }

    if (intent.getStringExtra("app_mode") != null && reactContext != null) {
      WritableNativeMap params = new WritableNativeMap();
      params.putString("app_mode", intent.getStringExtra("app_mode"));
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onNewIntent", params);
    }
  // SENDTO is handled last, after any extra-based events for the same intent.
  if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SENDTO)) {
      processIntentData(intent);
  }
  }
  /**
   * Sends the decoded recipient as send_to. Nothing is emitted without a data URI or a running
   * React context.
   */
  private void processIntentData(Intent extraIntent) {
    String data = extraIntent.getDataString();
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
    if (data != null && reactContext != null) {
      String decodeData = "";
      try {
        decodeData = URLDecoder.decode(data.replace("+", "%2B"), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      WritableNativeMap params = new WritableNativeMap();
      params.putString("send_to", decodeData.replace("smsto:","").replace("sms:",""));
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onNewIntent", params);
    }
  }
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // The same name MainActivity registers, so both activities run one JavaScript app and differ
    // in the launch props they pass, such as app_mode.
    return "Messenger";
  }
}
