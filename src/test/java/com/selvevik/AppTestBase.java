package com.selvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.selvevik.mmsListener.MmsListenerModule;
import com.selvevik.smsListener.SmsListenerModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.DeviceContentProvider;

/**
 * Plays the device and JS around the app: a fresh process (the app's static state), the device's
 * content providers, the launcher, JS calling native modules and writing settings, and the logs
 * of the React Native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        MainApplication.isAppOnForeground = false;
        SmsListenerModule.contextModule = null;
        MmsListenerModule.contextModule = null;
        Robolectric.setupContentProvider(DeviceContentProvider.class, DeviceContentProvider.AUTHORITIES);
    }

    /** Starts the activity the app's manifest resolves for the intent, as the launcher does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("No activity of the app resolves " + intent);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A setting as JS writes it: every value a string. */
    protected void setting(String key, String value) {
        app.getSharedPreferences(MainActivity.NATIVE_STORAGE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the React Native stand-in ran or was sent: app starts, events, headless tasks. */
    protected static List<String> reactLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNative")) lines.add(item.msg);
        return lines;
    }

    /** The same keys with the same values, in any order. */
    protected static void assertJson(String expected, JSONObject actual) {
        try {
            JSONObject wanted = new JSONObject(expected);
            assertEquals(actual.toString(), wanted.length(), actual.length());
            for (java.util.Iterator<String> keys = wanted.keys(); keys.hasNext(); ) {
                String key = keys.next();
                assertEquals(key, String.valueOf(wanted.get(key)), String.valueOf(actual.opt(key)));
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A contact in the device's contacts. */
    protected void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** A row of the device's SMS store, as the system writes it; returns its id. */
    protected long insertSms(String box, String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        return ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://sms/" + box), values));
    }

    /** The background task service the app asked to start, run as the system would run it. */
    protected Intent runStartedTaskService() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MessageUpdateTaskService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageUpdateTaskService.class, service).create().startCommand(0, 1);
        return service;
    }

    /** 1 when the message at this URI of the device's store is read, else 0. */
    protected int read(String uri) {
        try (Cursor row = app.getContentResolver().query(Uri.parse(uri), new String[]{"read"}, null, null, null)) {
            row.moveToFirst();
            return row.getInt(0);
        }
    }

    /** Types the text into a notification's reply action and sends it, as the system does. */
    protected void reply(Notification.Action action, String text) throws PendingIntent.CanceledException {
        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), text);
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), typed, results);
        action.actionIntent.send(app, 0, typed);
        idle();
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected ReactContext reactContext() {
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** JS calling a module's @ReactMethod, as the bridge does; returns what its promise got. */
    protected static Object callJs(NativeModule module, String name, Object... args) {
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getAnnotation(ReactMethod.class) == null) continue;
            JsPromise promise = new JsPromise();
            Object[] all = args;
            if (method.getParameterCount() == args.length + 1) {
                all = java.util.Arrays.copyOf(args, args.length + 1);
                all[args.length] = promise;
            }
            try {
                method.setAccessible(true);
                method.invoke(module, all);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return all == args ? null : promise.await();
        }
        throw new AssertionError("No @ReactMethod " + name);
    }

    static final class JsPromise implements Promise {
        private final CountDownLatch done = new CountDownLatch(1);
        private Object value;

        @Override
        public void resolve(Object value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void reject(String code, String message) {
            this.value = new AssertionError(code + ": " + message);
            done.countDown();
        }

        Object await() {
            AppTestBase.await(() -> done.getCount() == 0);
            return value;
        }
    }
}
