/*
 * Handles SMS deliveries and the notification actions this receiver creates itself. For a
 * delivered SMS, onReceive hands the PDUs to receiveMultipartMessage, which drops blocked senders,
 * joins the body and routes it to either the private-box path or the normal path. Both paths write
 * the message to the inbox when the app is the default SMS app, read the first row of the SMS
 * provider as JSON, may post a notification keyed by that row's _id, and pass the JSON to
 * sendSmsDataToRN. The normal notification's read and reply buttons broadcast back here with the
 * same id, so onReceive can cancel the matching notification, while other actions collapse the
 * status bar and launch the app or BoostActivity. Settings come from the "NATIVE_STORAGE" shared
 * preferences, and delivery to JS depends on the static SmsListenerModule.contextModule and
 * MainApplication.isAppOnForeground.
 */
package com.selvevik.smsListener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selvevik.MainApplication;
import com.selvevik.MessageUpdateTaskService;
import com.selvevik.R;
import com.selvevik.boost.BoostActivity;
import com.selvevik.sms.SmsModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The system's SMS broadcast and this class's own PendingIntents both arrive at onReceive; the
 * action string picks the branch, and any action not matched there is treated as an SMS delivery.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Both sendSmsDataToRN and updateReadSmsDataToRN emit under this one name, so JS tells them
     * apart by whether the payload holds "sms_data" or "sms_data_read".
     */
    public static final String EVENT = "smslistener:smsReceived";
    /**
     * The reply action builds its RemoteInput under this key and getMessageText reads the result
     * back with it, so the two uses must stay equal.
     */
    public static final String KEY_TEXT_REPLY = "key_text_reply";
    public static final String ACTION_REPLY = "ACTION_REPLY";
    public static final String ACTION_CALL = "ACTION_CALL";
    public static final String ACTION_NEW_SMS = "ACTION_NEW_SMS";
    public static final String ACTION_BOOST = "ACTION_BOOST";
    /**
     * Extra that carries the provider _id as a decimal string; onReceive parses it back with
     * Integer.parseInt to cancel the notification posted under that id.
     */
    public static final String ACTION_REPLY_ID = "ACTION_REPLY_ID";
    public static final String ACTION_REPLY_ADDRESS = "ACTION_REPLY_ADDRESS";
    public static final String ACTION_READ = "ACTION_READ";
    public static  final Integer ID_MESSAGE = 1995;
    public static final Integer ID_WIDGET = 1994;

    /**
     * Private box method to receive message
     *
     * @param smsMessage message data come from Sms Provider
     * @param messageBody message data after concat all multipart message
     * @param context
     * @param showNotification whether a notification is shown for the message
     */
    private void receiveMessagePrivateBox(SmsMessage smsMessage,String messageBody, Context context, boolean showNotification) {
        // The notification uses fixed title and text, so the sender and body never appear in it;
        // only the JSON sent on to JS carries the real message.
        try {

            NotificationManager notificationManager;
            String body = "You have received a private box message";
            String title = "Private box message";
            // Stays -1 when the provider query returns no row, and the notification is then posted
            // under -1.
            int id = -1;


            ContentResolver contentResolver = context.getContentResolver();
            // Only the default SMS app is expected to write incoming messages into the provider,
            // so the insert is skipped otherwise and the query below sees whatever the system
            // stored.
            if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, smsMessage.getOriginatingAddress());
                values.put(Telephony.Sms.BODY, messageBody);
                contentResolver.insert(Uri.parse("content://sms/inbox"), values);
            }


            // A null projection returns every column and the empty selection applies no filter;
            // only the first row the provider returns is read, and its _id becomes the
            // notification id.
            Cursor cursor = contentResolver.query(Uri.parse("content://sms"), null, "", null, null);

            JSONObject json = null;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.getInt(cursor.getColumnIndex("thread_id"));

                json = SmsModule.getJsonFromCursor(cursor);


            }
            // Closed here so that none of the early returns below leaves the cursor open.
            if (cursor != null)
                cursor.close();

            SharedPreferences mainPreferences = context.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);

            String smsNotificationSetting = mainPreferences.getString("SMS_NOTIFICATION_KEY", null);
            String vibrate = mainPreferences.getString("SMS_VIBRATE_KEY", null);
            // A setting of "0" means no notification at all: the device at most vibrates once for
            // 500 ms at default amplitude (-1), and the JSON still goes to JS.
            if (smsNotificationSetting != null && smsNotificationSetting.equals("0")) {

                if (vibrate != null && vibrate.equals("1")) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(500, -1));
                    } else {
                        //deprecated in API 26
                        v.vibrate(500);
                    }
                }
                sendSmsDataToRN(context, SmsListenerModule.contextModule, json);
                return;
            }
            // showNotification is false when the private-box setting is "0"; like the branch above
            // it skips the notification, but it never vibrates.
            if(!showNotification) {
                sendSmsDataToRN(context, SmsListenerModule.contextModule, json);
                return;
            }
            NotificationChannel notificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Android keeps the stored settings of an existing channel id, and this channel is
                // registered only just before notify.
                notificationChannel =  new NotificationChannel("CHANNEL_ID", "name", NotificationManager.IMPORTANCE_HIGH);
            }
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setColor(Color.parseColor("#8C31FF"))
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setAutoCancel(true)
                    .setShowWhen(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("CHANNEL_ID").build();
            }
            if (vibrate != null && vibrate.equals("1")) {
                // The pattern begins with an off delay, so this waits 1000 ms and then vibrates
                // for 1000 ms; on Android O and later the channel's settings govern vibration
                // instead.
                builder.setVibrate(new long[] { 1000, 1000});
            }
            Notification notification = builder.build();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Must run before notify so that the channel id set on the builder exists on O and
                // later.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(id, notification);
            sendSmsDataToRN(context, SmsListenerModule.contextModule, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receive new Message
     * @param smsMessage message data come from Sms Provider
     * @param messageBody message data after concat all multipart message
     * @param context
     */
    private void receiveMessage(SmsMessage smsMessage,String messageBody, Context context) {
        // Unlike the private box, this notification shows the sender's contact name and the
        // message body, and it adds open, mark-as-read and reply actions.
        try {

            NotificationManager notificationManager;
            String body = messageBody;
            String title;

            int id = -1;

            int thread_id = -1;
            ContentResolver contentResolver = context.getContentResolver();
            if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, smsMessage.getOriginatingAddress());
                values.put(Telephony.Sms.BODY, messageBody);
                contentResolver.insert(Uri.parse("content://sms/inbox"), values);
            }


            Cursor cursor = contentResolver.query(Uri.parse("content://sms"), null, "", null, null);

            JSONObject json = null;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The conversation id is passed to the app when the notification is tapped; it
                // stays -1 when the provider returns no row.
                thread_id = cursor.getInt(cursor.getColumnIndex("thread_id"));

                json = SmsModule.getJsonFromCursor(cursor);


            }
            if (cursor != null)
                cursor.close();
            Log.e("thread_id", "" + thread_id);


            SharedPreferences mainPreferences = context.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);

            String smsNotificationSetting = mainPreferences.getString("SMS_NOTIFICATION_KEY", null);
            String vibrate = mainPreferences.getString("SMS_VIBRATE_KEY", null);

            // A missing preference counts as "false"; only the exact string "true" turns driving
            // mode on.
            boolean driveMode = mainPreferences.getString("DRIVING_MODE", "false").equals("true");
            // Android keeps a channel's first settings, so driving mode has a channel of its own
            String channelId = driveMode ? "CHANNEL_ID_DRIVING" : "CHANNEL_ID";
            NotificationChannel notificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                notificationChannel =  new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_HIGH);
            }
            //turn off sound if in driving mode
            if (driveMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A null sound on the channel silences every notification posted to the
                    // driving channel; the same SDK check guards the channel's creation, so it is
                    // non-null here.
                    notificationChannel.setSound(null, null);
                }
            }
            // Checked after the channel is set up but before anything is registered, so with
            // setting "0" no channel is created and nothing is posted.
            if (smsNotificationSetting != null && smsNotificationSetting.equals("0")) {
                if (vibrate != null && vibrate.equals("1")) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(500, -1));
                    } else {
                        //deprecated in API 26
                        v.vibrate(500);
                    }
                }
                sendSmsDataToRN(context, SmsListenerModule.contextModule, json);
                return;
            }

            // The title is looked up from the sender's address, so the notification names the
            // contact rather than the raw number where a match exists.
            title = SmsModule.getContactNameFromPhoneNumber(context, smsMessage.getOriginatingAddress());
            Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setColor(Color.parseColor("#8C31FF"))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setShowWhen(true);
        // Tapping the notification opens the app's launch activity and brings an existing task
        // forward instead of stacking a new one, passing the row's id and thread_id as extras.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("id",id);
        intent.putExtra("thread_id",thread_id);
        // Request code id with FLAG_UPDATE_CURRENT means a later message with the same id replaces
        // this PendingIntent's extras rather than creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, id, intent,
                PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);



        //Read
        Intent intentRead = new Intent(context, SmsReceiver.class);
        // Broadcasts back to this receiver with ACTION_READ; it shares request code id with the
        // reply action, but the differing actions keep the two PendingIntents distinct.
        intentRead.setAction(ACTION_READ);
        intentRead.putExtra(ACTION_REPLY_ID, ""+id);
        builder.addAction(R.drawable.ic_remind, "MARK AS READ",
                PendingIntent.getBroadcast(context, id, intentRead,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        String replyLabel = "Input message here";
        // The label is shown as the hint in the inline reply field, and the typed text is stored
        // under KEY_TEXT_REPLY.
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY).setLabel(replyLabel).build();
        Intent intentQuickReply = new Intent(context, SmsReceiver.class);
        intentQuickReply.setAction(ACTION_REPLY);
        intentQuickReply.putExtra(ACTION_REPLY_ID, ""+id);
        Log.e(ACTION_REPLY_ID, "ACTION_REPLY_ID: "+smsMessage.getIndexOnIcc());
        // The sender's address travels with the reply intent, so onReceive can send the answer
        // without querying the provider again.
        intentQuickReply.putExtra(ACTION_REPLY_ADDRESS, smsMessage.getOriginatingAddress());
        // FLAG_MUTABLE is needed because the system must fill the typed reply into this intent's
        // RemoteInput results before delivering it.
        PendingIntent quickReplyPendingIntent = PendingIntent.getBroadcast(context, id, intentQuickReply, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(R.drawable.ic_edit, "REPLY", quickReplyPendingIntent).addRemoteInput(remoteInput).build();
        builder.addAction(action);

            if (vibrate != null && vibrate.equals("1")) {
                builder.setVibrate(new long[] { 1000, 1000});
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId).build();
            }
        Notification notification = builder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting under the provider _id lets the read and reply branches of onReceive cancel this
        // exact notification, since they carry the same id as a string.
        notificationManager.notify(id, notification);
        sendSmsDataToRN(context, SmsListenerModule.contextModule, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each SmsMessage is technically a different protocol data unit (PDU).
     * The concatenated body of each PDU before processing similar to using the
     * getDisplayMessageBody() for messages under 160 characters.
     * Thus call getMessageBody() to construct the body, and use
     * getOriginatingAddress() of the first PDU for the originating address.
     *
     */
    private void receiveMultipartMessage(SmsMessage[] messages, Context context) {

        // The first PDU supplies the sender and the replace flag, so messages must be non-empty.
        SmsMessage smsMessage = messages[0];

        SharedPreferences mainPreferences = context.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);
        String listPrivateBox = mainPreferences.getString("SMS_PRIVATE_BOX_KEY", null);
        String listBlock = mainPreferences.getString("SMS_BLOCK_KEY", null);
        // The address is normalised before it is compared with the stored block and private-box
        // lists.
        String phoneNumber = SmsModule.formatPhoneNumber(smsMessage.getOriginatingAddress(), context);
        // A blocked sender stops here, before any insert, vibration, notification or JS event.
        if(listBlock != null) {
            if(SmsModule.compareMultiPhoneNumber(listBlock, phoneNumber)) {
                Log.e("listPhoneNumber", ": "+listBlock+", "+phoneNumber+", "+SmsModule.compareMultiPhoneNumber(listBlock, phoneNumber));
                return;
            }
        }

        String messageBody;


        // A single PDU or a replace message uses the display body; otherwise the parts are joined
        // in array order, so two PDUs "Hel" and "lo" give "Hello".
        if(messages.length == 1 || smsMessage.isReplace()){

            messageBody = smsMessage.getDisplayMessageBody();

        } else{

            StringBuilder bodyText = new StringBuilder();

            for(SmsMessage message : messages){

                bodyText.append(message.getMessageBody());

            }

            messageBody = bodyText.toString();
        }
        // For a private-box sender, setting "1" gives the generic notification and "0" gives none;
        // any other value, including null, falls through to receiveMessage and a normal
        // notification showing sender and body.
        if(listPrivateBox != null) {
            if(SmsModule.compareMultiPhoneNumber(listPrivateBox, phoneNumber)) {
                String configShowNotification = mainPreferences.getString("SHOW_NOTIFICATION_PRIVATE_BOX", null);
                if(configShowNotification != null && configShowNotification.equals("1")) {
                    receiveMessagePrivateBox(smsMessage, messageBody, context, true);
                    return;
                }
                if(configShowNotification != null && configShowNotification.equals("0")) {
                    receiveMessagePrivateBox(smsMessage, messageBody, context, false);
                    return;
                }

            }
        }
        receiveMessage(smsMessage, messageBody, context);
    }

    /**
     * Closes the notification shade by calling StatusBarManager.collapsePanels through reflection,
     * because that method is not public API; reflection failures are only printed, so the launch
     * that follows still goes ahead.
     */
    private static void collapsePanel(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse = statusbarManager.getMethod("collapsePanels");
                collapse.invoke(statusBarService);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first five branches serve the actions this app attaches to its own intents; the final
     * branch decodes the system's SMS delivery.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("onReceiveSms", "Action: "+intent.getAction());
        // Objects.equals tolerates a null action, which then fails every check and reaches the SMS
        // branch.
        if (Objects.equals(intent.getAction(), ACTION_CALL)) {
            collapsePanel(context);
            // Call and SMS both start the same launch activity and differ only in the "app_mode"
            // extra.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtra("app_mode", "call");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launchIntent);

        } else if(Objects.equals(intent.getAction(), ACTION_NEW_SMS)) {
            collapsePanel(context);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtra("app_mode", "sms");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launchIntent);
        } else if(Objects.equals(intent.getAction(), ACTION_BOOST)) {
            collapsePanel(context);
            Intent launchIntent = new Intent(context, BoostActivity.class);
            launchIntent.putExtra("boost", true);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launchIntent);
        } else if (Objects.equals(intent.getAction(), ACTION_READ)) {
            // The id arrives as a string; Integer.parseInt turns it back into the int that notify
            // was given.
            String messageID = intent.getStringExtra(ACTION_REPLY_ID);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(messageID));

            // After the message is marked read, updateSmsToLocal re-reads the first provider row
            // and sends it to JS under "sms_data_read".
            SmsModule.markReadNative(messageID, 0);
            updateSmsToLocal(context);
        } else if (Objects.equals(intent.getAction(), ACTION_REPLY)) {
            NotificationManager notificationManager;
            String messageID = intent.getStringExtra(ACTION_REPLY_ID);
            // Null when the intent carries no RemoteInput results.
            CharSequence replyText = getMessageText(intent);
            String messageText = replyText != null ? replyText.toString() : null;

            // The reply goes to the address stored in the intent when the notification was built.
            SmsModule.autoSendNative(intent.getStringExtra(ACTION_REPLY_ADDRESS), messageText);



            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(messageID));
        } else {
            // The PDUs are decoded from the intent's extras, and multipart messages are joined in
            // receiveMultipartMessage.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            receiveMultipartMessage(messages, context);
        }


    }

    /**
     * Reads the typed reply from the RemoteInput results under KEY_TEXT_REPLY, returning null when
     * the intent holds none.
     */
    private CharSequence getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        if (remoteInput != null) {
            return remoteInput.getCharSequence(KEY_TEXT_REPLY);
        }
        return null;
    }
    /**
     * Re-reads the first row of the SMS provider and hands it to sendSmsDataToRN, so JS receives
     * it under "sms_data" as for a new message, but without any notification.
     */
    public static void saveNewSmsToLocal(Context context) {
        try {
            ReactApplicationContext reactContext = SmsListenerModule.contextModule;

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(Uri.parse("content://sms"), null, "", null, null);

            JSONObject json = null;
            if (cursor != null && cursor.moveToFirst()) {
                json = SmsModule.getJsonFromCursor(cursor);
            }
            if (cursor != null)
                cursor.close();
            sendSmsDataToRN(context, reactContext, json);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Performs the same provider read as saveNewSmsToLocal but delivers the row under
     * "sms_data_read" through updateReadSmsDataToRN.
     */
    public static void updateSmsToLocal(Context context) {
        try {
            ReactApplicationContext reactContext = SmsListenerModule.contextModule;

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(Uri.parse("content://sms"), null, "", null, null);

            JSONObject json = null;
            if (cursor != null && cursor.moveToFirst()) {
                json = SmsModule.getJsonFromCursor(cursor);
            }
            if (cursor != null)
                cursor.close();

            updateReadSmsDataToRN(context, reactContext, json);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Makes two independent deliveries: it emits to the live React context when one exists, and it
     * starts MessageUpdateTaskService when the app is not in the foreground. Both can happen for
     * one call, and neither happens when json is null.
     */
    public static void sendSmsDataToRN(Context context, ReactApplicationContext reactContext, JSONObject json) {
        if (reactContext != null && json != null) {
            WritableNativeMap params = new WritableNativeMap();
            params.putString("sms_data", json.toString());
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT, params);
        }
        // Covers the case where JS may not be listening, by passing the JSON to the service as the
        // "sms_data" string extra.
        if (!MainApplication.isAppOnForeground && json != null) {
            Intent intent = new Intent(context, MessageUpdateTaskService.class);
            Bundle bundle = new Bundle();
            bundle.putString("sms_data", json.toString());
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Mirrors sendSmsDataToRN on the same EVENT, but uses the key "sms_data_read" in both the
     * emitted map and the service extras.
     */
    public static void updateReadSmsDataToRN(Context context, ReactApplicationContext reactContext, JSONObject json) {
        if (reactContext != null && json != null) {
            WritableNativeMap params = new WritableNativeMap();
            params.putString("sms_data_read", json.toString());
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT, params);
        }
        if (!MainApplication.isAppOnForeground && json != null) {
            Intent intent = new Intent(context, MessageUpdateTaskService.class);
            Bundle bundle = new Bundle();
            bundle.putString("sms_data_read", json.toString());
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }
}
