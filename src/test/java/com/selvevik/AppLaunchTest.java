/*
 * Drives the app's launch paths and checks what reaches JS. Each test builds an intent, starts
 * whichever activity the manifest resolves for it, and reads the "ReactNative" log for the options
 * the app starts with or the events it emits. launchOptions parses only the last log line, so a
 * test must call it right after the launch it wants to inspect. Further tests cover the
 * screen-security flag taken from a setting, compose intents written to the "processIntentData"
 * log, and that every native module is registered under its name with the listener modules' static
 * contexts set.
 */
package com.selvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.NativeModule;
import com.selvevik.call.CallModule;
import com.selvevik.imageProcess.ImageProcessModule;
import com.selvevik.mmsListener.MmsListenerModule;
import com.selvevik.navController.NavModule;
import com.selvevik.permission.PermissionModule;
import com.selvevik.security.SecurityModule;
import com.selvevik.sms.SmsModule;
import com.selvevik.smsListener.SmsListenerModule;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AppLaunchTest extends AppTestBase {

    /**
     * Reads only the newest log line, so options from earlier launches in the same test are
     * ignored. If that line is not a run line, the assertion fails and shows the whole line as its
     * message.
     */
    private static JSONObject launchOptions() throws Exception {
        List<String> log = reactLog();
        String last = log.get(log.size() - 1);
        assertTrue(last, last.startsWith("Running \"Messenger\" with "));
        // Strips the fixed prefix and parses the rest as JSON, e.g. `Running "Messenger" with
        // {"send_to":"555 1234"}` gives an object with the single key send_to.
        return new JSONObject(last.substring("Running \"Messenger\" with ".length()));
    }

    @Test
    public void launcherShowsTheSplashAndPassesEachGroupOfExtras() throws Exception {
        // Sets extras from three groups at once: call info (phoneNumber, startTime, endTime,
        // status), ids (thread_id, id) and app_mode. At launch all three groups land together in
        // one options object.
        Intent intent = launcherIntent()
                .putExtra("phoneNumber", "5551234").putExtra("startTime", "1000").putExtra("endTime", "2000")
                .putExtra("status", "Missed Call").putExtra("thread_id", 7).putExtra("id", 42)
                .putExtra("app_mode", "sms");
        launch(intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSONObject options = launchOptions();
        assertEquals("5551234", options.getString("phoneNumber"));
        assertEquals("2000", options.getString("endTime"));
        assertEquals("Missed Call", options.getString("status"));
        assertEquals(7, options.getInt("thread_id"));
        // The intent's "id" extra reaches JS under the key "_id".
        assertEquals(42, options.getInt("_id"));
        assertEquals("sms", options.getString("app_mode"));
    }

    @Test
    public void sendToGivesOnlyTheDecodedNumber() throws Exception {
        // The percent-encoded smsto: data is decoded, so 555%201234 becomes "555 1234". Because
        // assertJson also compares key counts, this shows that the app_mode extra is not passed
        // along with a SENDTO launch.
        launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:555%201234")).putExtra("app_mode", "sms"));
        assertJson("{\"send_to\":\"555 1234\"}", launchOptions());
        // The plain sms: scheme is decoded the same way, keeping the plus sign.
        launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:+1%20650")));
        assertEquals("+1 650", launchOptions().getString("send_to"));
    }

    @Test
    public void screenSecurityFollowsTheSetting() {
        // JS stores settings as strings, and only "true" turns on FLAG_SECURE; the "yes" case
        // below shows that other truthy-looking text leaves the window unsecured.
        setting(MainActivity.SCREEN_SECURITY, "true");
        MainActivity secured = AppTestBase.<MainActivity>launch(launcherIntent()).get();
        // Masking the window flags with FLAG_SECURE isolates that bit, so the result is
        // FLAG_SECURE when it is set and 0 when it is not.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secured.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        setting(MainActivity.SCREEN_SECURITY, "yes");
        MainActivity open = AppTestBase.<MainActivity>launch(launcherIntent()).get();
        assertEquals(0, open.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void newIntentEmitsOneEventPerGroupWhileReactRuns() {
        MainActivity activity = AppTestBase.<MainActivity>launch(launcherIntent()).get();
        // Clears the launch's own log lines so that only the events caused by onNewIntent remain.
        ShadowLog.clear();
        activity.onNewIntent(new Intent().putExtra("phoneNumber", "5551234").putExtra("thread_id", 3).putExtra("app_mode", "call"));
        activity.onNewIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+47%20555%201234")));
        // One intent carrying three groups gives three events in a fixed order: call info with
        // absent extras sent as null, ids with the absent id sent as -1, then app_mode. The SENDTO
        // intent gives a single send_to event with its number decoded.
        assertEquals(List.of(
                "emit onNewIntent {\"phoneNumber\":\"5551234\",\"startTime\":null,\"endTime\":null,\"status\":null}",
                "emit onNewIntent {\"_id\":-1,\"thread_id\":3}",
                "emit onNewIntent {\"app_mode\":\"call\"}",
                "emit onNewIntent {\"send_to\":\"+47 555 1234\"}"), reactLog());
    }

    @Test
    public void mainActivity2TakesTheFirstGroupAndCallsByDefault() throws Exception {
        // A DIAL intent with no extras falls back to app_mode "call".
        launch(new Intent(Intent.ACTION_DIAL));
        assertJson("{\"app_mode\":\"call\"}", launchOptions());
        // When the ids group is present it is the only one passed, so the app_mode "sms" extra is
        // dropped, and the tel: data adds no send_to key.
        launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234")).putExtra("thread_id", 3).putExtra("app_mode", "sms"));
        assertJson("{\"_id\":-1,\"thread_id\":3}", launchOptions());
    }

    @Test
    public void composeSmsActivityLogsTheSystemsComposeIntents() {
        // Both compose intents are logged under "processIntentData" at ERROR level: the action,
        // then the data URI, then one "key : value" line for each extra.
        launch(new Intent(Intent.ACTION_SEND, Uri.parse("smsto:5551234")).putExtra("sms_body", "hi"));
        launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:5551234")));
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("processIntentData");
        assertEquals(Log.ERROR, log.get(0).type);
        List<String> lines = log.stream().map(item -> item.msg).toList();
        assertEquals(List.of(Intent.ACTION_SEND, "smsto:5551234", "sms_body : hi"), lines.subList(0, 3));
        // Checked with contains rather than by position, because the lines logged for the first
        // intent come before this one.
        assertTrue(lines.toString(), lines.contains("mmsto:5551234"));
    }

    @Test
    public void everyNativeModuleIsRegisteredUnderItsName() {
        launch(launcherIntent());
        // Pairs each module class with the name it must report; SplashScreenModule answers to
        // "SplashScreen", not to its class name.
        Object[][] modules = {
                {CallModule.class, "CallModule"}, {PermissionModule.class, "PermissionModule"},
                {NavModule.class, "NavModule"}, {SecurityModule.class, "SecurityModule"},
                {ImageProcessModule.class, "ImageProcessModule"}, {SmsModule.class, "SmsModule"},
                {SmsListenerModule.class, "SmsListenerModule"}, {MmsListenerModule.class, "MmsListenerModule"},
                {SplashScreenModule.class, "SplashScreen"}};
        for (Object[] module : modules) {
            @SuppressWarnings("unchecked")
            NativeModule found = reactContext().getNativeModule((Class<NativeModule>) module[0]);
            assertNotNull(module[1].toString(), found);
            assertEquals(module[1], found.getName());
        }
        // freshProcess nulls both static contexts before each test, so a non-null value here
        // proves that this launch constructed the listener modules.
        assertNotNull(SmsListenerModule.contextModule);
        assertNotNull(MmsListenerModule.contextModule);
    }
}
