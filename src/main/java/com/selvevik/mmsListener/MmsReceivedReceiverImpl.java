/*
 * Handles an MMS that has just arrived: it reads the stored message from the MMS content provider,
 * checks the sender against block-list and private-box numbers kept in SharedPreferences, then
 * posts, suppresses or replaces the notification based on those preferences. The message row is
 * turned into JSON with its address and attachments added. That JSON is emitted to React Native
 * when a React context exists, and handed to MessageUpdateTaskService when the app is not in the
 * foreground. The notification's mark-as-read and reply actions are broadcast to MmsReceiver,
 * which reads back the action names and extras defined here.
 */
package com.selvevik.mmsListener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ContentResolver;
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
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.klinker.android.send_message.MmsReceivedReceiver;
import com.selvevik.MainApplication;
import com.selvevik.MessageUpdateTaskService;
import com.selvevik.R;
import com.selvevik.sms.SmsModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onMessageReceived runs once for each downloaded MMS, and its whole body is one try block.
 */
public class MmsReceivedReceiverImpl extends MmsReceivedReceiver {
    public static final Integer ID_MESSAGE = 1995;
    /**
     * MmsReceiver compares incoming intents against literal copies of these action names and extra
     * keys, so the values here and there must stay identical.
     */
    public static final String ACTION_READ = "ACTION_READ";
    public static final String KEY_TEXT_REPLY = "key_text_reply";
    public static final String ACTION_REPLY = "ACTION_REPLY";
    public static final String ACTION_REPLY_ADDRESS = "ACTION_REPLY_ADDRESS";
    public static final String ACTION_REPLY_ID = "ACTION_REPLY_ID";
    /**
     * Same event name as MmsReceiver.EVENT, so JavaScript listens on a single channel for new and
     * read MMS updates.
     */
    private static final String EVENT = "mmslistener:mmsReceived";

    /**
     * Filled lazily from MmsListenerModule.contextModule and then kept on this instance; it stays
     * null until the React side has set that module context.
     */
    private ReactApplicationContext mContext;
    private static final ExecutorService RECEIVE_NOTIFICATION_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onMessageReceived(final Context context, final Uri messageUri) {
        Log.v("MmsReceived", "message received: " + messageUri);
        try {
            String mmsUriString = "content://mms/";
            // With no URI the query falls back to the whole MMS table and uses its first row.
            if(messageUri != null) {
                mmsUriString = String.valueOf(messageUri);
            }
            ContentResolver contentResolver = context.getContentResolver();
            Uri mmsUri = Uri.parse(mmsUriString);
            // Get mms data
            int id_msg = -1;
            int thread_id = -1;
            String address = "";
            JSONArray listAttachment = new JSONArray();
            JSONObject mmsData = null;
            // Only the first row is read; if the cursor is null or empty, id_msg stays -1, address
            // stays "" and mmsData stays null, so no event or service call happens later and any
            // notification is posted with id -1.
            Cursor mms = contentResolver.query(mmsUri, null, null, null, null);
            if (mms != null) {
                if (mms.moveToFirst()) {
                    id_msg = mms.getInt(mms.getColumnIndex("_id"));
                    thread_id = mms.getInt(mms.getColumnIndex("thread_id"));
                    address = SmsModule.getMMSAddress(context, id_msg + "", false);
                    // Attachments and address are looked up by the message _id in separate
                    // SmsModule queries, and then merged into the JSON built from this row.
                    listAttachment = SmsModule.getMMSWithId(context, mms.getString(mms.getColumnIndex("_id")));
                    mmsData = SmsModule.getJsonFromCursor(mms);
                    mmsData.put("address", address);
                    mmsData.put("attachments", listAttachment);
                }
                mms.close();
            }
            SharedPreferences sharedPref = context.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);
            String phoneNumbers = sharedPref.getString("SMS_BLOCK_KEY", null);
            String phoneNumbersPrivateBox = sharedPref.getString("SMS_PRIVATE_BOX_KEY", null);
            // The number is normalised once here and reused for both list checks below.
            String numberFormat = SmsModule.formatPhoneNumber(address, context);
            //check if address exist in block number list
            if(phoneNumbers != null && SmsModule.compareMultiPhoneNumber(phoneNumbers, numberFormat)) {
                // A blocked sender ends handling here: no notification, no vibration, no JS event
                // and no background service.
                return;
            }

            //check if private box
            boolean isPrivateBox = false;
            boolean isShowNotificationPrivateBox = true;
            if(phoneNumbersPrivateBox != null && SmsModule.compareMultiPhoneNumber(phoneNumbersPrivateBox, numberFormat)) {
                isPrivateBox = true;
                String showNotificationPrivateBox = sharedPref.getString("SHOW_NOTIFICATION_PRIVATE_BOX", null);
                // The setting defaults to showing: null or "1" gives true, "0" gives false, and
                // any other value leaves the initial true.
                if(showNotificationPrivateBox == null || showNotificationPrivateBox.equals("1")) {
                    isShowNotificationPrivateBox = true;
                }
                else if(showNotificationPrivateBox != null && showNotificationPrivateBox.equals("0")) {
                    isShowNotificationPrivateBox = false;
                }
            }

            // A private-box sender with notifications turned off skips straight to the JS event
            // and background save below.
            if(isPrivateBox && !isShowNotificationPrivateBox) {
                //not show notification
            }
            else {
                //android version 8.0.0 create notification channel because android 8 upskill
                String isShowNotification = sharedPref.getString("SMS_NOTIFICATION_KEY", null);
                String isVibrate = sharedPref.getString("SMS_VIBRATE_KEY", null);


                // The default "false" means a missing driving-mode key counts as off.
                String isOnDriving = sharedPref.getString("DRIVING_MODE", "false");
                // Android keeps a channel's first settings, so driving mode has a channel of its own
                String channelId = isOnDriving.equals("true") ? "CHANNEL_ID_DRIVING" : "CHANNEL_ID";
                NotificationChannel mChannel = null;
                // NotificationChannel exists only from API 26, so below that mChannel stays null
                // and every later use is behind the same version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The user-visible name of the channel.
                    CharSequence name = "name";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    mChannel = new NotificationChannel(channelId, name, importance);
                }
                // Only the driving channel is silenced; the version check is repeated because
                // mChannel is null on older releases.
                if (isOnDriving.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mChannel.setSound(null, null);
                }

                //do not show SMS notification
                if (isShowNotification != null && isShowNotification.equals("0")) {
                    //vibrate when receive message
                    if (isVibrate != null && isVibrate.equals("1")) {
                        // This branch runs when notifications are turned off ("0"): it may vibrate
                        // once for 500 ms, then sends the data itself and returns, so the shared
                        // sending code at the end does not run a second time.
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(500);                                    //deprecated in API 26
                        }
                    }

                    //send data to RN
                    if(mContext == null) {
                        // The event is emitted only when a React context exists and a message row
                        // was found.
                        mContext = MmsListenerModule.contextModule;
                    }
                    if (mContext != null && mmsData != null) {
                        WritableNativeMap params = new WritableNativeMap();
                        params.putString("mms_data", mmsData.toString());
                        mContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(EVENT, params);
                    }

                    //save data if app in background
                    if (!MainApplication.isAppOnForeground && mmsData != null) {
                        Intent intent = new Intent(context, MessageUpdateTaskService.class);
                        Bundle b = new Bundle();
                        b.putString("mms_data", mmsData.toString());
                        intent.putExtras(b);
                        context.startService(intent);
                    }
                    // Returning here skips the notification and the duplicate event at the end of
                    // the method.
                    return;
                }

                String title;
                String moreMessages;
                // Private-box messages hide the contact name and get no tap, read or reply
                // actions.
                if (!isPrivateBox) {
                    title = SmsModule.getContactNameFromPhoneNumber(context, address);
                    moreMessages = "MMS message";
                } else {
                    title = "Private box message";
                    moreMessages = "You have received a private box MMS message";
                }

                // PRIORITY_DEFAULT applies only before API 26; from then on the channel's
                // IMPORTANCE_HIGH sets how the notification appears.
                Notification.Builder mBuilder =
                        new Notification.Builder(context)
                                .setSmallIcon(R.mipmap.ic_notification)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                        R.mipmap.ic_launcher))
                                .setContentTitle(title)
                                .setContentText(moreMessages)
                                .setColor(Color.parseColor("#8C31FF"))
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setCategory(Notification.CATEGORY_MESSAGE)
                                .setAutoCancel(true)
                                .setShowWhen(true);

                //android version 8 notification upskill
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Ties the notification to the driving or normal channel chosen above.
                    mBuilder.setChannelId(channelId)
                            .build();
                }

                if(!isPrivateBox) {
                    // Creates an explicit intent for an Activity in your app
                    Intent notifyIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());

                    // The extras give the launched activity the message id and thread id.
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    notifyIntent.putExtra("id", id_msg);
                    notifyIntent.putExtra("thread_id", thread_id);

                    // Using id_msg as the request code keeps each message's PendingIntent apart,
                    // so FLAG_UPDATE_CURRENT does not overwrite the intents of other pending
                    // notifications.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context,
                            id_msg,
                            notifyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.setContentIntent(pendingIntent);

                    // Mark as read action
                    Intent readIntent = new Intent(context, MmsReceiver.class);
                    // Read and reply broadcasts share the request code id_msg but differ in
                    // action, so Android keeps them as two separate PendingIntents.
                    readIntent.setAction(ACTION_READ);
                    readIntent.putExtra(ACTION_REPLY_ID, "" + id_msg);
                    PendingIntent readPendingIntent =
                            PendingIntent.getBroadcast(context, id_msg, readIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    mBuilder.addAction(R.drawable.ic_alert, "MARK AS READ", readPendingIntent);

                    // Reply action
                    RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                            .setLabel("Input message here")
                            .build();

                    // The reply intent carries both the message id, used to cancel the
                    // notification, and the sender address, used as the send target.
                    Intent replyIntent = new Intent(context, MmsReceiver.class);
                    replyIntent.setAction(ACTION_REPLY);
                    replyIntent.putExtra(ACTION_REPLY_ID, "" + id_msg);
                    replyIntent.putExtra(ACTION_REPLY_ADDRESS, address);

                    // FLAG_MUTABLE is needed here so the system can add the typed RemoteInput text
                    // to this intent when it fires.
                    PendingIntent replyPendingIntent =
                            PendingIntent.getBroadcast(context, id_msg, replyIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    Notification.Action action = new Notification.Action.Builder(R.drawable.ic_alert,
                            "REPLY", replyPendingIntent)
                            .addRemoteInput(remoteInput).build();
                    mBuilder.addAction(action);
                }

                if (isVibrate != null && isVibrate.equals("1")) {
                    // The pattern is a 1000 ms delay followed by 1000 ms of vibration; it affects
                    // only devices below API 26, where no channel is used.
                    long[] seq = {1000, 1000};
                    mBuilder.setVibrate(seq);
                }

                Notification notif = mBuilder.build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel must exist before notify on API 26 and later; calling this again
                    // with the same id does not reset a channel the user has already set up.
                    notificationManager.createNotificationChannel(mChannel);
                }

                // The notification id equals the message id, which is the value MmsReceiver parses
                // back to cancel it.
                notificationManager.notify(id_msg, notif);
            }
            //send data to RN
            if(mContext == null) {
                // Reached after a notification is shown or intentionally suppressed for a private
                // box; this sends the same data as the early-return branch.
                mContext = MmsListenerModule.contextModule;
            }
            if (mContext != null && mmsData != null) {
                WritableNativeMap params = new WritableNativeMap();
                params.putString("mms_data", mmsData.toString());
                mContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT, params);
            }

            //save data if app in background
            if (!MainApplication.isAppOnForeground && mmsData != null) {
                // The JSON travels as a string extra "mms_data", so the service must parse it
                // back.
                Intent intent = new Intent(context, MessageUpdateTaskService.class);
                Bundle b = new Bundle();
                b.putString("mms_data", mmsData.toString());
                intent.putExtras(b);
                context.startService(intent);
            }
        } catch(Exception e) {
            // Any failure, such as a missing column or a JSON error, is only printed, and the
            // message gets no notification or event past that point.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, String error) {
        // Download errors are only logged; nothing is shown to the user or sent to JavaScript.
        Log.v("MmsReceived", "error: " + error);
    }
}
