/*
 * Exercises the boost feature. The tests cover BoostActivity's counting screen, the ad requests it
 * writes to the "Ads" log, and the last boost time it keeps under KEY_BOOST_TIME in
 * "KEY_BOOST_STORAGE". They also cover the prompt opened when an app is installed and the widget
 * notification a WorkManager worker posts after boot. Delayed work on the main looper is driven by
 * advance, and work posted from other threads is driven by await. Settings written the way JS
 * writes them (SUB_STATUS, HIDE_BOOST_STATUS, HIDE_WIDGET_STATUS) switch off the ads, the prompt
 * or the widget. Each test first resets the WorkManager singleton.
 */
package com.selvevik.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.selvevik.AppTestBase;
import com.selvevik.MainActivity;
import com.selvevik.R;
import com.selvevik.smsListener.SmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class BoostTest extends AppTestBase {

    @Before
    public void freshWorkManager() {
        // WorkManager is a process-wide singleton; each test is a fresh process.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // Clearing both the default instance and the delegate makes the next
        // WorkManager.getInstance build a new manager for this test's application, instead of
        // reusing one whose unique work already finished in an earlier test.
        WorkManagerImpl.setDelegate(null);
    }

    private Intent boostIntent() {
        // The "boost" extra set to true is also what the install prompt and the widget button put
        // on the intents they start, as the tests below check.
        return new Intent(app, BoostActivity.class).putExtra("boost", true);
    }

    private BoostActivity openBoost() {
        return Robolectric.buildActivity(BoostActivity.class, boostIntent()).setup().get();
    }

    /**
     * idleFor moves the looper clock forward and runs every post that falls due within that span,
     * unlike idle, which runs only what is already due.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(BoostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> adRequests() {
        return ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg).toList();
    }

    /**
     * Takes the next started activity, so it also consumes that intent, and requires it to be
     * MainActivity while the boost screen is finishing.
     */
    private void assertOpensTheApp(BoostActivity activity) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachBoostCountsToAHundredFreesMemoryAndSavesItsTime() {
        // Keeps the controller so that a second intent can be delivered to the same activity
        // later.
        ActivityController<BoostActivity> screen = Robolectric.buildActivity(BoostActivity.class, boostIntent()).setup();
        BoostActivity activity = screen.get();
        advance(1000);
        // One second in, the native ad has already failed with no fill, and the screen must still
        // be running.
        assertFalse("a failed preload must not end the screen", activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_process).getVisibility());
        // The counter advances off the main thread, so await keeps running the looper until the
        // text reads "100".
        await(() -> text(activity, R.id.text_process).equals("100"));
        advance(1500);

        String result = text(activity, R.id.text_percent_optimize);
        // The freed-memory figure varies from run to run, so the pattern accepts 17, 18 or 19
        // percent.
        assertTrue(result, result.matches("(17|18|19)% Memory freed up"));
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad).getVisibility());
        // The native ad is requested first and the interstitial second; after a no fill the native
        // ad view is hidden.
        assertEquals(List.of("No fill for YOUR_NATIVE_AD_UNIT_ID", "No fill for YOUR_INTERSTITIAL_AD_UNIT_ID"), adRequests());
        long saved = app.getSharedPreferences("KEY_BOOST_STORAGE", Context.MODE_PRIVATE).getLong("KEY_BOOST_TIME", 0);
        // A finished boost saves the current time, so the stored value must be within a minute of
        // now.
        assertTrue(System.currentTimeMillis() - saved < 60_000);

        // Ten minutes on, a boost reaches the open screen (singleTask) and counts from 0 again.
        app.getSharedPreferences("KEY_BOOST_STORAGE", Context.MODE_PRIVATE).edit().putLong("KEY_BOOST_TIME", saved - 10 * 60_000).commit();
        // Moving the saved time back ten minutes puts it outside the six-minute window, so the new
        // intent restarts the count; the asserts catch it after it has left 0 but before it
        // reaches 100.
        screen.newIntent(boostIntent());
        advance(1000);
        await(() -> !text(activity, R.id.text_process).equals("0"));
        assertNotEquals("100", text(activity, R.id.text_process));

        // After a full boost whose interstitial failed to load, back opens the app at once without
        // a dialog.
        activity.onBackPressed();
        assertOpensTheApp(activity);
    }

    @Test
    public void boostWithinSixMinutesIsAlreadyBestAndBackWaitsForTheAd() {
        // A boost five minutes ago is inside the six-minute window, so the screen shows the
        // best-status text without counting and requests only the native ad.
        app.getSharedPreferences("KEY_BOOST_STORAGE", Context.MODE_PRIVATE).edit()
                .putLong("KEY_BOOST_TIME", System.currentTimeMillis() - 5 * 60_000).commit();
        BoostActivity activity = openBoost();
        advance(2500);
        assertEquals("Boosted to best status!", text(activity, R.id.text_percent_optimize));
        assertEquals(List.of("No fill for YOUR_NATIVE_AD_UNIT_ID"), adRequests());

        // Back first shows a dialog and starts nothing; once the looper idles, the dialog closes
        // and the app opens.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertOpensTheApp(activity);
    }

    @Test
    public void vipGetsNoAdsAndBackOpensTheAppAtOnce() {
        // With SUB_STATUS "true" no ad is requested at all, and back opens the app immediately
        // even right after a boost.
        setting(MainActivity.SUB_STATUS, "true");
        app.getSharedPreferences("KEY_BOOST_STORAGE", Context.MODE_PRIVATE).edit()
                .putLong("KEY_BOOST_TIME", System.currentTimeMillis()).commit();
        BoostActivity activity = openBoost();
        advance(2500);
        activity.onBackPressed();
        assertOpensTheApp(activity);
        assertEquals(List.of(), adRequests());
    }

    /**
     * Registers a package with a plain label so that the app can show that label in the prompt
     * text.
     */
    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void newAppOpensThePromptWhoseButtonBoosts() {
        installApp("com.example.notes", "Notes");
        // The package: data names the installed package, and the app answers by starting
        // BoostDialog.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostDialog.class.getName(), prompt.getComponent().getClassName());

        ActivityController<BoostDialog> dialog = Robolectric.buildActivity(BoostDialog.class, prompt).setup();
        // The prompt text puts the installed app's label in front of a fixed sentence.
        assertEquals("Notes is installed, clean up your phone's memory to speed up.",
                ((TextView) dialog.get().findViewById(R.id.content_text)).getText().toString());
        dialog.get().findViewById(R.id.boost_button).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("boost", false));
    }

    @Test
    public void noPromptForAnUpdateOrWhenHidden() {
        installApp("com.example.notes", "Notes");
        // EXTRA_REPLACING marks an update and gives no prompt; a fresh install after
        // HIDE_BOOST_STATUS is set to "true" gives none either. The single check after idle covers
        // both cases.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        setting(MainActivity.HIDE_BOOST_STATUS, "true");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void bootAndRunTheWorker() {
        // The boot broadcast schedules unique work named "RestarterWorker". await polls its first
        // WorkInfo until the state is finished, and get blocks on the returned future.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RestarterWorker").get();
                return !work.isEmpty() && work.get(0).getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void bootPostsTheWidgetWhoseButtonsOpenEachMode() {
        bootAndRunTheWorker();
        // The widget is posted under SmsReceiver.ID_WIDGET.
        Notification widget = shadowOf(notifications()).getNotification(SmsReceiver.ID_WIDGET);
        assertNotNull(widget);
        // Inflating the remote views gives real buttons whose clicks fire the widget's pending
        // intents.
        View view = widget.contentView.apply(app, null);
        String[] modes = {"chat", "call", "sms"};
        // Each button's position matches the mode at the same index in modes, so the message
        // button must open MainActivity with "chat".
        int[] buttons = {R.id.message, R.id.call, R.id.sms};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(modes[i], opened.getStringExtra("app_mode"));
        }
        // The boost button opens BoostActivity with the boost extra, just as the install prompt
        // does.
        view.findViewById(R.id.boost).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("boost", false));
    }

    @Test
    public void hiddenWidgetIsNotPosted() {
        // With HIDE_WIDGET_STATUS "true" the worker still runs to completion but posts no widget.
        setting(MainActivity.HIDE_WIDGET_STATUS, "true");
        bootAndRunTheWorker();
        assertNull(shadowOf(notifications()).getNotification(SmsReceiver.ID_WIDGET));
    }
}
