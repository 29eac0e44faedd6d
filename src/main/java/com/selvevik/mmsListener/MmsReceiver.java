/*
 * Receives MMS-related broadcasts: it handles the mark-as-read and reply actions from the
 * notifications built in MmsReceivedReceiverImpl, and passes every other intent to the
 * PushReceiver base class. Both actions cancel the notification whose id is the message id, then
 * call SmsModule to mark the message read or send the typed reply. Static helpers read the first
 * row of the MMS provider, or take a given JSON object, and deliver it the same way the receiver
 * does. They emit it to React Native through SmsListenerModule's context, and hand it to
 * MessageUpdateTaskService when the app is not in the foreground.
 */
package com.selvevik.mmsListener;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.mms.transaction.PushReceiver;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selvevik.MainApplication;
import com.selvevik.MessageUpdateTaskService;
import com.selvevik.sms.SmsModule;
import com.selvevik.smsListener.SmsListenerModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EVENT must match MmsReceivedReceiverImpl's event name so JavaScript handles both classes' MMS
 * payloads on one listener.
 */
public class MmsReceiver extends PushReceiver {
    public static final String EVENT = "mmslistener:mmsReceived";
    public static final String EVENT_SMS = "smslistener:smsReceived";

    @Override
    public void onReceive(Context context, Intent intent) {
        // These literals mirror ACTION_READ, ACTION_REPLY_ID and related constants in
        // MmsReceivedReceiverImpl.
        if("ACTION_READ".equals(intent.getAction())) {
            String messageId = intent.getStringExtra("ACTION_REPLY_ID");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The extra holds the message id as a string; it was also the notify id, for example
            // "42" cancels notification 42. A missing or non-numeric extra makes parseInt throw.
            notificationManager.cancel(Integer.parseInt(messageId));
            SmsModule.markReadNative(messageId, 1);
        }
        else if ("ACTION_REPLY".equals(intent.getAction())) {
            // message is null when the intent carries no RemoteInput results.
            CharSequence message = getMessageText(intent);
            String messageId = intent.getStringExtra("ACTION_REPLY_ID");
            String to = intent.getStringExtra("ACTION_REPLY_ADDRESS");
            // The reply is sent before the notification is cancelled; a null text is passed on
            // unchanged.
            SmsModule.autoSendNative(to, message != null ? message.toString() : null);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(messageId));
        } else {
            // Only intents with neither custom action reach the base class's push handling.
            super.onReceive(context, intent);
        }
    }

    // Reads the reply text entered in the notification's remote input.
    private CharSequence getMessageText(Intent intent) {
        // The key must equal KEY_TEXT_REPLY used when the RemoteInput was built.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("key_text_reply");
        }
        return null;
    }

    /**
     * Builds the same JSON shape as MmsReceivedReceiverImpl (row fields plus address and
     * attachments) from the first row the MMS provider returns.
     */
    public static void saveNewMmsToLocal(Context context) {
        try {
            // Uses SmsListenerModule's context, not MmsListenerModule's; when it is null only the
            // background-service path can run.
            ReactApplicationContext moContext = SmsListenerModule.contextModule;
            ContentResolver contentResolver = context.getContentResolver();
            Uri mmsUri = Uri.parse("content://mms");
            Cursor mms = contentResolver.query(mmsUri, null, null, null, null);
            JSONObject mmsData = null;
            if (mms != null) {
                if (mms.moveToFirst()) {
                    int id_msg = mms.getInt(mms.getColumnIndex("_id"));
                    String address = SmsModule.getMMSAddress(context, id_msg + "", false);
                    JSONArray listAttachment = SmsModule.getMMSWithId(context, mms.getString(mms.getColumnIndex("_id")));
                    mmsData = SmsModule.getJsonFromCursor(mms);
                    mmsData.put("address", address);
                    mmsData.put("attachments", listAttachment);
                }
                mms.close();
            }
            if (moContext != null && mmsData != null) {
                WritableNativeMap params = new WritableNativeMap();
                params.putString("mms_data", mmsData.toString());
                moContext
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
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void updateMmsToLocal(Context context) {
        try {
            // Only the first row's own columns are sent, without address or attachments, under the
            // "mms_data_read" key.
            ReactApplicationContext moContext = SmsListenerModule.contextModule;
            ContentResolver contentResolver = context.getContentResolver();
            Uri mmsUri = Uri.parse("content://mms");
            String whereCondition = "";
            Cursor mms = contentResolver.query(mmsUri, null, whereCondition, null, null);
            JSONObject mmsDataRead = null;
            if (mms != null && mms.moveToFirst()) {
                mmsDataRead = SmsModule.getJsonFromCursor(mms);
            }
            if (mms != null) {
                mms.close();
            }

            updateReadMmsDataToRN(context, moContext, mmsDataRead);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * SMS counterpart of the delivery helpers: it emits on the SMS event under "sms_data", and
     * each step is skipped when its context or data is null.
     */
    public static void sendSmsDataToRN(Context context, ReactApplicationContext moContext, JSONObject smsData){
        //send data to RN
        if (moContext != null && smsData != null) {
            WritableNativeMap params = new WritableNativeMap();
            params.putString("sms_data", smsData.toString());
            moContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_SMS, params);
        }

        //save data if app in background
        if (!MainApplication.isAppOnForeground && smsData != null) {
            Intent intent = new Intent(context, MessageUpdateTaskService.class);
            Bundle b = new Bundle();
            b.putString("sms_data", smsData.toString());
            intent.putExtras(b);
            context.startService(intent);
        }
    }

    /**
     * Uses the MMS event but the "mms_data_read" key, both in the JS payload and in the service
     * extras, so receivers can tell read updates from new messages.
     */
    public static void updateReadMmsDataToRN(Context context, ReactApplicationContext moContext, JSONObject mmsDataRead){
        //send data to RN
        if (moContext != null && mmsDataRead != null) {
            WritableNativeMap params = new WritableNativeMap();
            params.putString("mms_data_read", mmsDataRead.toString());
            moContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT, params);
        }

        //save data if app in background
        if (!MainApplication.isAppOnForeground && mmsDataRead != null) {
            Intent intent = new Intent(context, MessageUpdateTaskService.class);
            Bundle b = new Bundle();
            b.putString("mms_data_read", mmsDataRead.toString());
            intent.putExtras(b);
            context.startService(intent);
        }
    }
}
