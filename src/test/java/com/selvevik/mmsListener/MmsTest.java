package com.selvevik.mmsListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.selvevik.AppTestBase;
import com.selvevik.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class MmsTest extends AppTestBase {
    private static final String SENDER = "+16505550101";

    /** An MMS in the device's store from SENDER, with a text part and a 40x30 PNG part. */
    private long insertMms() throws Exception {
        ContentValues pdu = new ContentValues();
        pdu.put("thread_id", 9);
        pdu.put("sub", "Photo");
        long id = ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://mms/inbox"), pdu));
        String[][] addresses = {{SENDER, "137"}, {"+16505550000", "151"}};
        for (String[] address : addresses) {
            ContentValues addr = new ContentValues();
            addr.put("address", address[0]);
            addr.put("type", address[1]);
            app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), addr);
        }
        ContentValues text = new ContentValues();
        text.put("ct", "text/plain");
        text.put("text", "Look at this");
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), text);
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues image = new ContentValues();
        image.put("ct", "image/png");
        image.put("_data", png.getPath());
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), image);
        return id;
    }

    private long downloaded() throws Exception {
        long id = insertMms();
        new MmsReceivedReceiverImpl().onMessageReceived(app, Uri.parse("content://mms/" + id));
        idle();
        return id;
    }

    @Test
    public void downloadedMmsIsNotifiedAndHandedOnWithAddressAndAttachments() throws Exception {
        addContact("Alice", "6505550101");
        long id = downloaded();

        Notification notification = shadowOf(notifications()).getNotification((int) id);
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("MMS message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of("MARK AS READ", "REPLY"), Arrays.stream(notification.actions).map(a -> a.title.toString()).toList());

        JSONObject mms = new JSONObject(runStartedTaskService().getStringExtra("mms_data"));
        assertEquals(SENDER, mms.getString("address"));
        assertEquals("Photo", mms.getString("sub"));
        JSONArray attachments = mms.getJSONArray("attachments");
        assertEquals("Look at this", attachments.getJSONObject(0).getString("text"));
        JSONObject image = attachments.getJSONObject(1);
        assertEquals("image/png", image.getString("ct"));
        assertEquals(40, image.getInt("width"));
        assertEquals(30, image.getInt("height"));
    }

    @Test
    public void privateBoxAndBlockList() throws Exception {
        launch(launcherIntent());
        setting(MainActivity.SMS_PRIVATE_BOX_KEY, "650-555-0101");
        long id = downloaded();
        Notification notification = shadowOf(notifications()).getNotification((int) id);
        assertEquals("Private box message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.actions);
        String event = reactLog().get(reactLog().size() - 1);
        assertTrue(event, event.startsWith("emit mmslistener:mmsReceived {\"mms_data\":"));

        setting(MainActivity.SHOW_NOTIFICATION_PRIVATE_BOX, "0");
        assertNull(shadowOf(notifications()).getNotification((int) downloaded()));

        setting(MainActivity.SMS_BLOCK_KEY, "16505550101");
        int events = reactLog().size();
        assertNull(shadowOf(notifications()).getNotification((int) downloaded()));
        assertEquals(events, reactLog().size());
    }

    @Test
    public void wapPushIsHandedToTheMmsLibrary() {
        com.klinker.android.logger.Log.setDebug(true);
        try {
            // The system delivers it to the default SMS app's receiver by name.
            app.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                    .setComponent(new ComponentName(app, MmsReceiver.class))
                    .setType("application/vnd.wap.mms-message").putExtra("data", new byte[]{0}));
            idle();
        } finally {
            com.klinker.android.logger.Log.setDebug(false);
        }
        List<String> pushLog = ShadowLog.getLogsForTag("Mms").stream().map(item -> item.msg).toList();
        assertTrue(pushLog.toString(), pushLog.stream().anyMatch(line -> line.startsWith("Received PUSH Intent")));
    }

    @Test
    public void readAndReplyActions() {
        long smsId = insertSms("inbox", SENDER, "hi");
        notifications().notify((int) smsId, new Notification());
        app.sendBroadcast(new Intent(app, MmsReceiver.class).setAction("ACTION_READ").putExtra("ACTION_REPLY_ID", "" + smsId));
        idle();
        assertNull(shadowOf(notifications()).getNotification((int) smsId));
        try (Cursor row = app.getContentResolver().query(Uri.parse("content://sms/" + smsId), new String[]{"read"}, null, null, null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
        }

        notifications().notify(77, new Notification());
        Intent reply = new Intent(app, MmsReceiver.class).setAction("ACTION_REPLY")
                .putExtra("ACTION_REPLY_ID", "77").putExtra("ACTION_REPLY_ADDRESS", SENDER);
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", "Nice photo");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, reply, typed);
        app.sendBroadcast(reply);
        idle();
        assertNull(shadowOf(notifications()).getNotification(77));
        assertEquals("Nice photo", shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()))
                .getLastSentTextMessageParams().getText());
    }

    @Test
    public void syncHelpersHandOnTheNewestMms() throws Exception {
        insertMms();
        MmsReceiver.saveNewMmsToLocal(app);
        assertEquals(SENDER, new JSONObject(runStartedTaskService().getStringExtra("mms_data")).getString("address"));

        launch(launcherIntent());
        MmsReceiver.updateMmsToLocal(app);
        String event = reactLog().get(reactLog().size() - 1);
        assertTrue(event, event.startsWith("emit mmslistener:mmsReceived {\"mms_data_read\":"));
    }
}
