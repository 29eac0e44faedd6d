/*
 * Feeds hand-built 3GPP SMS-DELIVER PDUs to the app through the SMS_DELIVER broadcast and checks
 * what follows. That covers the stored row, the notification posted under that row's id, the
 * background task or React event, vibration, and channel sound. Settings for block list, private
 * box, notifications, vibration and driving mode change between deliveries. Notification actions
 * are fired to mark one message read and to reply to its sender, and the reply must be saved in
 * Realm. The receiver's launch actions and sync helpers are checked on their own.
 */
package com.selvevik.smsListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.selvevik.AppTestBase;
import com.selvevik.MainActivity;
import com.selvevik.boost.BoostActivity;
import com.selvevik.sms.SmsObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SmsReceiverTest extends AppTestBase {
    private static final String SENDER = "+16505550101";

    /** A 3GPP SMS-DELIVER PDU in UCS-2; with parts > 1, one part of a concatenated message. */
    static byte[] deliverPdu(String from, String text, int part, int parts) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                   // no SMSC
        pdu.write(parts > 1 ? 0x44 : 0x04);                // SMS-DELIVER, user data header when concatenated
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes.
        pdu.write(digits.length());
        // The type-of-address byte depends only on whether the number had a leading plus.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // An odd digit count is padded with F so the digits fill whole bytes.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        // Each pair is written with its two digits swapped, so "16505550101" goes out as 61 05 55
        // 05 01 F1.
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);                                   // protocol identifier
        pdu.write(0x08);                                   // UCS-2
        // Seven fixed bytes fill the timestamp field.
        pdu.writeBytes(new byte[]{0x52, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00});
        // The UCS-2 body is big-endian UTF-16, two bytes per character for these texts.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header's last two bytes are the total and this part's number; the bytes before them
        // are the same for every part, so the parts join into one message.
        byte[] header = parts > 1 ? new byte[]{0x05, 0x00, 0x03, 0x2A, (byte) parts, (byte) part} : new byte[0];
        // The length counts header and body octets; "Hello there" alone gives 22.
        pdu.write(header.length + body.length);
        pdu.writeBytes(header);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** The system delivering an SMS to the default SMS app. */
    private void deliver(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        // Parts are numbered from 1.
        for (int i = 0; i < parts.length; i++) pdus[i] = deliverPdu(from, parts[i], i + 1, parts.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp"));
        // idle lets the receiver finish before the test looks.
        idle();
    }

    private void beDefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /**
     * Takes the first row of the SMS query, which has no sort order, as the newest message.
     */
    private long newestSmsId() {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
    }

    /**
     * Message notifications are posted under the SMS row id cast to int.
     */
    private Notification messageNotification() {
        return shadowOf(notifications()).getNotification((int) newestSmsId());
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void incomingSmsIsStoredNotifiedAndHandedToTheBackgroundTask() throws Exception {
        beDefaultSmsApp();
        // The contact's number has no country code but must still match the +1 sender.
        addContact("Alice", "(650) 555-0101");
        deliver(SENDER, "Hello there");

        Notification notification = messageNotification();
        assertEquals("Alice", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Hello there", text(notification, Notification.EXTRA_TEXT));
        assertEquals(List.of("MARK AS READ", "REPLY"), Arrays.stream(notification.actions).map(a -> a.title.toString()).toList());
        // The default channel carries a sound when no setting mutes it.
        assertNotNull(notifications().getNotificationChannel("CHANNEL_ID").getSound());

        Intent task = runStartedTaskService();
        JSONObject row = new JSONObject(task.getStringExtra("sms_data"));
        assertEquals(SENDER, row.getString("address"));
        assertEquals("Hello there", row.getString("body"));
        // Type 1 marks an inbox message.
        assertEquals(1, row.getInt("type"));
        // Running the task service writes the headless task start to the React log as its first
        // entry.
        assertTrue(reactLog().get(0), reactLog().get(0).startsWith("Running headless task \"MessageUpdateTask\" with {\"sms_data\":"));
    }

    @Test
    public void whileJsRunsAJoinedMultipartMessageIsEmittedUnderTheNumber() throws Exception {
        // JS is running, so the message goes out as a React event and no service is started.
        launch(launcherIntent());
        // This row, holding the joined body, supplies the id that messageNotification looks up.
        insertSms("inbox", "5550102", "part one, part two");
        deliver("5550102", "part one, ", "part two");

        // With no matching contact, the title is the bare number.
        assertEquals("5550102", text(messageNotification(), Notification.EXTRA_TITLE));
        assertEquals("part one, part two", text(messageNotification(), Notification.EXTRA_TEXT));
        String event = reactLog().get(reactLog().size() - 1);
        assertTrue(event, event.startsWith("emit smslistener:smsReceived {\"sms_data\":"));
        assertEquals("part one, part two", new JSONObject(new JSONObject(event.substring(event.indexOf('{'))).getString("sms_data")).getString("body"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void blockListAndPrivateBox() {
        beDefaultSmsApp();
        // The block list is comma-separated; its formatted entry still matches the +1 sender, so
        // nothing is posted or started.
        setting(MainActivity.SMS_BLOCK_KEY, "5550199, (650) 555-0101");
        deliver(SENDER, "spam");
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(shadowOf(app).getNextStartedService());

        setting(MainActivity.SMS_BLOCK_KEY, "");
        // The private box entry lacks the plus but still matches; with display on, the
        // notification hides both sender and text.
        setting(MainActivity.SMS_PRIVATE_BOX_KEY, "16505550101");
        setting(MainActivity.SHOW_NOTIFICATION_PRIVATE_BOX, "1");
        deliver(SENDER, "secret");
        assertEquals("Private box message", text(messageNotification(), Notification.EXTRA_TITLE));
        assertEquals("You have received a private box message", text(messageNotification(), Notification.EXTRA_TEXT));

        setting(MainActivity.SHOW_NOTIFICATION_PRIVATE_BOX, "0");
        deliver(SENDER, "quiet secret");
        assertNull(messageNotification());
        // Cleared so the check below proves a hidden private-box message still reaches the
        // background task.
        shadowOf(app).clearStartedServices();
        deliver(SENDER, "another");
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationSettingsSilenceVibrateAndDrivingMute() {
        beDefaultSmsApp();
        // With notifications off and vibration on, nothing is posted, yet the phone vibrates for
        // 500 ms.
        setting(MainActivity.SMS_NOTIFICATION_KEY, "0");
        setting(MainActivity.SMS_VIBRATE_KEY, "1");
        deliver(SENDER, "silent");
        assertNull(messageNotification());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        setting(MainActivity.SMS_NOTIFICATION_KEY, "1");
        // Off, on, off again: the channel has a sound only while driving mode is off, so the mute
        // is checked both when applied and when lifted.
        for (String driving : new String[]{"false", "true", "false"}) {
            setting(MainActivity.DRIVING_MODE, driving);
            deliver(SENDER, "driving: " + driving);
            boolean sound = notifications().getNotificationChannel(messageNotification().getChannelId()).getSound() != null;
            assertEquals("driving: " + driving, driving.equals("false"), sound);
        }
    }

    @Test
    public void eachNotificationOpensMarksReadAndRepliesToItsOwnMessage() throws Exception {
        beDefaultSmsApp();
        deliver(SENDER, "Are you coming?");
        long id = newestSmsId();
        Notification notification = messageNotification();
        deliver("+16505550202", "Lunch?");
        long other = newestSmsId();
        // Cleared so the service read after marking read is the one that the update started.
        shadowOf(app).clearStartedServices();

        // The tap intent carries the row id under "id".
        assertEquals(id, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("id", -1));
        notification.actions[0].actionIntent.send();
        idle();
        // Only the tapped message's notification is cancelled, and only its row is marked read.
        assertNull(shadowOf(notifications()).getNotification((int) id));
        assertEquals(1, read("content://sms/" + id));
        assertEquals(0, read("content://sms/" + other));
        // The read update hands on the newest SMS, as the sync helper does.
        assertTrue(runStartedTaskService().getStringExtra("sms_data_read").contains("Lunch?"));

        // Re-posted because marking read cancelled it; replying must cancel it again.
        notifications().notify((int) id, notification);
        reply(notification.actions[1], "On my way");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentTextMessageParams();
        // The reply goes to the first message's sender, even though another number sent the newest
        // message.
        assertEquals(SENDER, sent.getDestinationAddress());
        assertEquals("On my way", sent.getText());
        assertNull(shadowOf(notifications()).getNotification((int) id));

        // The sent reply is saved to Realm under the app's database name, and the test waits until
        // it appears.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(MainActivity.REALM_NAME).build());
        await(() -> realm.where(SmsObject.class).findAll().stream().anyMatch(sms -> "On my way".equals(sms.getBody())));
        SmsObject saved = realm.where(SmsObject.class).findAll().stream().filter(sms -> "On my way".equals(sms.getBody())).findFirst().get();
        assertEquals(SENDER, saved.getAddress());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, saved.getType());
    }

    @Test
    public void launchActionsOpenTheAppOrTheBoost() {
        // Each launch action opens MainActivity with its own app_mode extra.
        String[][] actions = {{SmsReceiver.ACTION_CALL, "call"}, {SmsReceiver.ACTION_NEW_SMS, "sms"}};
        for (String[] action : actions) {
            app.sendBroadcast(new Intent(app, SmsReceiver.class).setAction(action[0]));
            idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(action[1], opened.getStringExtra("app_mode"));
        }
        app.sendBroadcast(new Intent(app, SmsReceiver.class).setAction(SmsReceiver.ACTION_BOOST));
        idle();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("boost", false));
        // Boost starts only BoostActivity, with nothing queued after it.
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void syncHelpersHandOnTheNewestRow() throws Exception {
        insertSms("inbox", SENDER, "older");
        insertSms("inbox", SENDER, "newest");
        // Without JS, the helper starts the task service with the newest row, the one inserted
        // last.
        SmsReceiver.saveNewSmsToLocal(app);
        assertEquals("newest", new JSONObject(runStartedTaskService().getStringExtra("sms_data")).getString("body"));

        launch(launcherIntent());
        // With JS running, the same newest row is emitted under the sms_data_read key.
        SmsReceiver.updateSmsToLocal(app);
        String event = reactLog().get(reactLog().size() - 1);
        assertTrue(event, event.startsWith("emit smslistener:smsReceived {\"sms_data_read\":"));
        assertTrue(event, event.contains("newest"));
    }
}
