/*
 * Hosts the React Native "Messenger" component. On creation it shows a splash screen, starts a
 * restart worker below Android 13 and applies FLAG_SECURE from a stored preference. Extras of the
 * launching intent become initial props through the delegate's getLaunchOptions. Intents that
 * arrive later through onNewIntent are forwarded to JavaScript as "onNewIntent" device events
 * instead. The public string constants are key names: NATIVE_STORAGE is the preferences file and
 * SCREEN_SECURITY a key in it, and MainActivity2 reads both from here.
 */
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

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
  public static final String CALL_FLASH = "CALL_FLASH";
  public static final String SUB_STATUS = "SUB_STATUS";
  public static final String DRIVING_MODE = "DRIVING_MODE";
  public static final String HIDE_BOOST_STATUS = "HIDE_BOOST_STATUS";
  public static final String DRIVING_MODE_AUTO_REP = "DRIVING_MODE_AUTO_REP";
  public static final String DRIVING_MODE_AUTO_REP_MESSAGE = "DRIVING_MODE_AUTO_REP_MESSAGE";
  public static final String CALL_BLOCK_KEY = "CALL_BLOCK_KEY";
  public static final String HIDE_WIDGET_STATUS = "HIDE_WIDGET_STATUS";
  public static final String SMS_BLOCK_KEY = "SMS_BLOCK_KEY";
  public static final String SMS_NOTIFICATION_KEY = "SMS_NOTIFICATION_KEY";
  public static final String SMS_PRIVATE_BOX_KEY = "SMS_PRIVATE_BOX_KEY";
  public static final String SMS_VIBRATE_KEY = "SMS_VIBRATE_KEY";
  public static final String SCREEN_SECURITY = "SCREEN_SECURITY";
  public static final String SMS_RESPONSE = "SMS_RESPONSE";
  public static final String SHOW_NOTIFICATION_PRIVATE_BOX = "SHOW_NOTIFICATION_PRIVATE_BOX";
  public static final String REALM_NAME = "MyMessage";
  public static final String ACTION_STOP_LISTEN = "action_stop_listen";
  public static final String NATIVE_STORAGE = "NATIVE_STORAGE";
  public static final String SMS_DATA = "SMS_DATA";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	SplashScreen.show(MainActivity.this);
    // Passing null instead of savedInstanceState makes the activity start fresh after the process
    // is recreated, rather than restoring saved view state.
    super.onCreate(null);
    // The worker is scheduled only below API 33 (TIRAMISU). On Android 13 and later nothing is
    // started here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
       RestarterBroadcastReceiver.Companion.startWorker(this);
    }
    checkScreenSecurity();
  }

  private void checkScreenSecurity(){
    // The setting is stored as a string, not a boolean. Only the exact text "true" turns
    // FLAG_SECURE on, and a missing key counts as "false". Because this runs only from onCreate, a
    // changed setting takes effect the next time the activity is created.
    SharedPreferences sharedPreferences = this.getSharedPreferences(NATIVE_STORAGE, Context.MODE_PRIVATE);
    if(sharedPreferences.getString(SCREEN_SECURITY,"false").equals("true")) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      // Clearing the flag explicitly makes a setting that was switched off take effect on the
      // window.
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
      // Set only when the launch intent is SENDTO with a data URI. When it is non-null,
      // getLaunchOptions returns it in place of every other launch option.
      private Bundle mInitialProps = null;

      @Override
      protected void onCreate(Bundle savedInstanceState) {

          Intent intent = getIntent();
          // For a SENDTO launch the data URI is percent-decoded and every "smsto:" and "sms:"
          // removed, e.g. "smsto:+47%20555%201234" gives "+47 555 1234" (a "+" stays a plus). If
          // decoding throws, send_to is the empty string.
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

        // The SENDTO props must be ready before this call, because super.onCreate loads the React
        // app and reads getLaunchOptions at that point.
        super.onCreate(savedInstanceState);
        hideNavigationBar();
      }

      @Override
      protected Bundle getLaunchOptions() {
        // The three extra groups are checked independently, so one intent can fill several of
        // them. An intent with none of them yields an empty bundle.
        Bundle initialProperties = new Bundle();
        if (getIntent().getStringExtra("phoneNumber") != null) {
          initialProperties.putString("phoneNumber", getIntent().getStringExtra("phoneNumber"));
          initialProperties.putString("startTime", getIntent().getStringExtra("startTime"));
          initialProperties.putString("endTime", getIntent().getStringExtra("endTime"));
          initialProperties.putString("status", getIntent().getStringExtra("status"));
        }
        // -1 serves as the absent marker, so a thread_id of -1, or one stored as a long or string,
        // is treated as missing.
        if (getIntent().getIntExtra("thread_id",-1) != -1) {
          // _id is taken from the separate "id" extra and falls back to -1. For example,
          // thread_id=7 with no id gives _id=-1 and thread_id=7.
          initialProperties.putInt("_id", getIntent().getIntExtra("id",-1));
          initialProperties.putInt("thread_id", getIntent().getIntExtra("thread_id",-1));
        }
        if (getIntent().getStringExtra("app_mode") != null) {
          initialProperties.putString("app_mode", getIntent().getStringExtra("app_mode"));
        }
        // A SENDTO launch discards the extras collected above.
        if(mInitialProps!= null) return mInitialProps;
        return initialProperties;
      }
    };
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // The context is null while React has not finished starting. In that case every event below is
    // dropped, not queued.
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();

    // Each group emits its own "onNewIntent" event holding only that group's keys. One intent can
    // therefore produce up to four events, in this order: call data, thread, app_mode, send_to.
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

    if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SENDTO)) {
      processIntentData(intent);
    }
  }

  /**
   * Applies the same decoding and prefix stripping as the delegate's onCreate, but delivers
   * send_to as an event rather than a launch prop. Nothing is sent when the data URI is missing or
   * React is not running. If decoding fails, send_to is empty.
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
    return "Messenger";
  }
}
