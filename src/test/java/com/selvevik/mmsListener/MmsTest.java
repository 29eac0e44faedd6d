/*
 * Exercises the MMS path end to end under Robolectric. Hand-built OMA-MMS PDUs go in either as a
 * downloaded file in the MMS library's received broadcast or as a WAP push. The tests then read
 * the provider, the posted notifications, the started task service and the React event log.
 * downloaded() is the shared entry point: it waits for a started service, then takes the row id
 * from which the notification id and the content URIs are built. Settings for driving mode,
 * private box, block list and notification display are changed between direct calls to
 * MmsReceivedReceiverImpl on one stored message.
 */
package com.selvevik.mmsListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.selvevik.AppTestBase;
import com.selvevik.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class MmsTest extends AppTestBase {
    private static final String SENDER = "+16505550101";
    private static final String OTHER = "+16505550202";
    /**
     * SENDER and OTHER differ so a reply's destination shows which message it answered; LOCATION
     * ties the broadcast, the radio download and the stored row together.
     */
    private static final String LOCATION = "http://mmsc.invalid/m1";

    /**
     * Writes a text-string value: the UTF-8 bytes followed by a zero terminator.
     */
    private static void text(ByteArrayOutputStream pdu, String text) {
        pdu.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        pdu.write(0);
    }

    /**
     * Writes value as a variable-length unsigned integer: seven bits per byte, most significant
     * group first, with the top bit set on every byte but the last. Leading zero groups are
     * skipped, so 300 becomes 0x82 (300 >> 7 = 2, plus the continuation bit) and then 0x2C (300 &
     * 0x7F = 44).
     */
    private static void uintvar(ByteArrayOutputStream pdu, int value) {
        for (int shift = 28; shift > 0; shift -= 7) {
            if (value >> shift != 0) pdu.write(0x80 | (value >> shift) & 0x7F);
        }
        pdu.write(value & 0x7F);
    }

    /** The headers (OMA-MMS-ENC) that open an MMS PDU of this type from the sender. */
    private static ByteArrayOutputStream pdu(int type, String from) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{(byte) 0x8C, (byte) type, (byte) 0x8D, (byte) 0x92});   // message type, MMS 1.2
        pdu.write(0x98);                                                                  // transaction id
        // The nanoTime suffix gives each PDU its own transaction id.
        text(pdu, "T" + System.nanoTime());
        String address = from + "/TYPE=PLMN";
        // The length byte counts the 0x80 token and the zero terminator as well as the address,
        // hence the +2; it is written as a single byte, so the address must stay short.
        pdu.writeBytes(new byte[]{(byte) 0x89, (byte) (address.length() + 2), (byte) 0x80}); // from: address present
        text(pdu, address);
        return pdu;
    }

    /** The m-retrieve-conf the MMS library downloads: subject, a text part and a 40x30 PNG. */
    private static byte[] retrieveConf(String from) {
        ByteArrayOutputStream pdu = pdu(0x84, from);
        // The date field takes seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // After the length 4 come four bytes of the seconds value, most significant first.
        pdu.writeBytes(new byte[]{(byte) 0x85, 4, (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now}); // date
        pdu.write(0x96);                                                                  // subject
        text(pdu, "Photo");
        pdu.writeBytes(new byte[]{(byte) 0x84, (byte) 0xA3, 2});                           // multipart/mixed, 2 parts
        byte[] body = "Look at this".getBytes(StandardCharsets.UTF_8);
        // Header length 4 covers the content type's length byte 3 and the three bytes after it.
        // The body length fits one byte because the text is 12 bytes.
        pdu.writeBytes(new byte[]{4, (byte) body.length, 3, (byte) 0x83, (byte) 0x81, (byte) 0xEA}); // text/plain; utf-8
        pdu.writeBytes(body);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 bitmap, so the test can check that width and height reach the JSON.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image part's header is the single image/png byte, hence length 1.
        pdu.write(1);
        // The PNG size can exceed 127, so it needs the uintvar form rather than the single byte
        // used for the text part.
        uintvar(pdu, png.size());
        pdu.write(0xA0);                                                                  // image/png
        pdu.writeBytes(png.toByteArray());
        return pdu.toByteArray();
    }

    /** The MMS library's broadcast after it downloaded a message from the sender; returns its id. */
    private long downloaded(String from) throws Exception {
        // A fresh cache file for each call, named by nanoTime, so repeated downloads never share a
        // file.
        File file = new File(app.getCacheDir(), "download-" + System.nanoTime());
        Files.write(file.toPath(), retrieveConf(from));
        app.sendBroadcast(new Intent(MmsReceivedReceiver.MMS_RECEIVED)
                .putExtra(MmsReceivedReceiver.EXTRA_FILE_PATH, file.getPath())
                .putExtra(MmsReceivedReceiver.EXTRA_LOCATION_URL, LOCATION));
        // The library saves it and calls the app on a thread of its own, which ends by handing it on.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Takes the first row of the MMS query, which has no sort order, as the message just
        // saved; callers rely on that being the newest.
        try (Cursor newest = app.getContentResolver().query(Uri.parse("content://mms"), null, null, null, null)) {
            newest.moveToFirst();
            return newest.getLong(newest.getColumnIndexOrThrow("_id"));
        }
    }

    @Test
    public void downloadedMmsIsSavedNotifiedAndHandedOnWithAddressAndAttachments() throws Exception {
        // The contact is stored without the +1 country code, yet the notification title must still
        // resolve to it.
        addContact("Alice", "6505550101");
        long id = downloaded(SENDER);

        // Notifications are posted under the MMS row id cast to int.
        Notification notification = shadowOf(notifications()).getNotification((int) id);
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("MMS message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Action order matters: later tests fire actions[0] to mark read and actions[1] to reply.
        assertEquals(List.of("MARK AS READ", "REPLY"), Arrays.stream(notification.actions).map(a -> a.title.toString()).toList());

        // Running the started task service yields the intent whose mms_data extra holds the JSON
        // handed on.
        JSONObject mms = new JSONObject(runStartedTaskService().getStringExtra("mms_data"));
        assertEquals(SENDER, mms.getString("address"));
        assertEquals("Photo", mms.getString("sub"));
        JSONArray attachments = mms.getJSONArray("attachments");
        // Attachments follow part order: the text part first, then the image with its content type
        // and pixel size.
        assertEquals("Look at this", attachments.getJSONObject(0).getString("text"));
        JSONObject image = attachments.getJSONObject(1);
        assertEquals("image/png", image.getString("ct"));
        assertEquals(40, image.getInt("width"));
        assertEquals(30, image.getInt("height"));
    }

    @Test
    public void privateBoxBlockListAndDrivingMute() throws Exception {
        // The first download runs with driving mode off, so the channel of its notification
        // carries a sound.
        long id = downloaded(SENDER);
        assertNotNull(notifications().getNotificationChannel(shadowOf(notifications()).getNotification((int) id).getChannelId()).getSound());
        Uri uri = Uri.parse("content://mms/" + id);
        setting(MainActivity.DRIVING_MODE, "true");
        // Re-running the receiver on the same stored URI posts again under the same id, so each
        // setting change can be checked on that notification.
        new MmsReceivedReceiverImpl().onMessageReceived(app, uri);
        assertNull(notifications().getNotificationChannel(shadowOf(notifications()).getNotification((int) id).getChannelId()).getSound());

        // With the activity launched JS is running, so the message is emitted as a React event.
        launch(launcherIntent());
        // The private box entry has dashes and no country code, yet still matches SENDER.
        setting(MainActivity.SMS_PRIVATE_BOX_KEY, "650-555-0101");
        new MmsReceivedReceiverImpl().onMessageReceived(app, uri);
        Notification notification = shadowOf(notifications()).getNotification((int) id);
        assertEquals("Private box message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A private box notification carries no mark-read or reply actions.
        assertNull(notification.actions);
        String event = reactLog().get(reactLog().size() - 1);
        assertTrue(event, event.startsWith("emit mmslistener:mmsReceived {\"mms_data\":"));

        // Cleared first, so the null check below proves nothing new was posted.
        notifications().cancelAll();
        setting(MainActivity.SHOW_NOTIFICATION_PRIVATE_BOX, "0");
        new MmsReceivedReceiverImpl().onMessageReceived(app, uri);
        assertNull(shadowOf(notifications()).getNotification((int) id));

        // The private box setting stays in place, yet the block list stops both the notification
        // and the event; the event log size not growing shows the latter.
        setting(MainActivity.SMS_BLOCK_KEY, "16505550101");
        int events = reactLog().size();
        new MmsReceivedReceiverImpl().onMessageReceived(app, uri);
        assertNull(shadowOf(notifications()).getNotification((int) id));
        assertEquals(events, reactLog().size());
    }

    @Test
    public void wapPushIsStoredByTheMmsLibrary() {
        // Same header helper, with type 0x82 for a notification instead of 0x84 for a retrieved
        // message.
        ByteArrayOutputStream push = pdu(0x82, SENDER);                        // m-notification-ind
        push.writeBytes(new byte[]{(byte) 0x8A, (byte) 0x80, (byte) 0x8E, 2, 0x10, 0x00}); // personal, 4096 bytes
        push.writeBytes(new byte[]{(byte) 0x88, 5, (byte) 0x81, 3, 0x01, 0x51, (byte) 0x80}); // expires in a day
        push.write(0x83);                                                      // content location
        text(push, LOCATION);
        // The system delivers it to the default SMS app's receiver by name.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setComponent(new ComponentName(app, MmsReceiver.class))
                .setType("application/vnd.wap.mms-message").putExtra("data", push.toByteArray()));
        // The library stores the notification, then asks the radio to download the message.
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // The download request reaches the shadow radio on another thread, so the test waits for
        // it.
        await(() -> radio.getLastDownloadedMultimediaMessageParams() != null);
        assertEquals(LOCATION, radio.getLastDownloadedMultimediaMessageParams().getLocationUrl());
        // The row is found by its content location, and its m_type must be the notification type
        // written into the push.
        try (Cursor stored = app.getContentResolver().query(Uri.parse("content://mms/inbox"),
                new String[]{"m_type"}, "ct_l = ?", new String[]{LOCATION}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals(0x82, stored.getInt(0));
        }
    }

    @Test
    public void eachNotificationMarksItsOwnMmsReadAndRepliesToItsSender() throws Exception {
        // Inserted first so its row id equals the first MMS row id, as asserted below; marking
        // that MMS read must leave the SMS with the same number unread.
        long smsId = insertSms("inbox", OTHER, "hi");
        long first = downloaded(SENDER);
        // Without clearing, downloaded() would find the first call's started service still queued
        // and return before the second message is saved.
        shadowOf(app).clearStartedServices();
        long second = downloaded(OTHER);
        assertEquals(smsId, first);
        Notification notification = shadowOf(notifications()).getNotification((int) first);

        // Marking read cancels the notification and sets read only on the first MMS.
        notification.actions[0].actionIntent.send();
        idle();
        assertNull(shadowOf(notifications()).getNotification((int) first));
        assertEquals(1, read("content://mms/" + first));
        assertEquals(0, read("content://mms/" + second));
        assertEquals(0, read("content://sms/" + smsId));

        // Re-posted because marking read cancelled it; the reply must cancel it again.
        notifications().notify((int) first, notification);
        reply(notification.actions[1], "Nice photo");
        assertNull(shadowOf(notifications()).getNotification((int) first));
        // The reply goes out through the default subscription's SmsManager, to the first message's
        // sender, even though OTHER sent the newest one.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()))
                .getLastSentTextMessageParams();
        assertEquals(SENDER, sent.getDestinationAddress());
        assertEquals("Nice photo", sent.getText());
    }

    @Test
    public void syncHelpersHandOnTheNewestMms() throws Exception {
        // saveNewMmsToLocal runs without JS, so it starts the task service; the download's own
        // service is cleared first so the one read next is the helper's.
        downloaded(SENDER);
        shadowOf(app).clearStartedServices();
        MmsReceiver.saveNewMmsToLocal(app);
        assertEquals(SENDER, new JSONObject(runStartedTaskService().getStringExtra("mms_data")).getString("address"));

        // Once JS is running, updateMmsToLocal emits the newest row under the mms_data_read key.
        launch(launcherIntent());
        MmsReceiver.updateMmsToLocal(app);
        String event = reactLog().get(reactLog().size() - 1);
        assertTrue(event, event.startsWith("emit mmslistener:mmsReceived {\"mms_data_read\":"));
    }
}
