/*
 * Sets up the process before any component runs. It initialises Realm, publishes the application
 * context, and counts resumed activities to drive the static isAppOnForeground flag. It also hosts
 * the React Native packages and supplies WorkManager's configuration. Receivers and helpers
 * elsewhere read these static fields, which hold their real values only once onCreate has run.
 */
package com.selvevik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.selvevik.boost.RestarterBroadcastReceiver;
import com.selvevik.call.CallPackage;
import com.selvevik.permission.PermissionPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

public class MainApplication extends Application implements ReactApplication, Configuration.Provider {
  /**
   * True while one of the app's activities is resumed. The receivers read it to decide whether a
   * message also goes to the background task.
   */
  public static boolean isAppOnForeground = false;
  private static Context appContext;
  /**
   * Activity callbacks arrive on the main thread, so this plain counter needs no locking.
   * Switching from activity A to B pauses A first: the count goes from 1 to 0 and the flag turns
   * false, then B's resume brings it back to 1 and true.
   */
  private int resumedActivities = 0;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
              new CallPackage(),
              new PermissionPackage(),
              new SplashScreenReactPackage(),
              new MessengerPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  /** The application context, for the static helpers that are called without one. */
  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before Realm.init and before the receiver is registered, so any static helper
    // reached afterwards finds a context. It is null until this line.
    appContext = getApplicationContext();
    Realm.init(this);
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        resumedActivities++;
        isAppOnForeground = true;
      }

      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        resumedActivities--;
        isAppOnForeground = resumedActivities > 0;
      }

      @Override
      public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
      }
    });
    // Since Android 8 the package-added broadcast only reaches receivers registered at runtime.
    IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    // Package broadcasts carry a package: URI, and a filter without a data scheme would not match
    // them.
    packageAdded.addDataScheme("package");
    registerReceiver(new RestarterBroadcastReceiver(), packageAdded);
  }

  /** WorkManager is initialised on demand, from this configuration. */
  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    // With no custom worker factory, WorkManager's default factory builds workers such as
    // WidgetWorker by reflection, through their (Context, WorkerParameters) constructor.
    return new Configuration.Builder().build();
  }
}
