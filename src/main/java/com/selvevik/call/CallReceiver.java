/*
 * Reacts to call events reported through the PhoneCallReceiver hooks. An incoming call can trigger
 * a driving-mode SMS auto-reply, and an ended or missed call can be reported to JavaScript and
 * brings the app back with the call details. Incoming and missed calls from numbers in the stored
 * block list skip that reopen step. startApp launches the app directly when overlay permission is
 * granted and otherwise posts a tappable notification with the same extras; settings come from the
 * "NATIVE_STORAGE" preferences on each event.
 */
package com.selvevik.call;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selvevik.MainApplication;
import com.selvevik.R;
import com.selvevik.mmsListener.MmsListenerModule;
import com.selvevik.sms.SmsModule;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver {

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start, String state) {
        // Calls with no number are ignored, so no auto-reply is attempted.
        if (number == null) return;

        SharedPreferences sharedPref = ctx.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);
        // Flags are stored as the strings "true"/"false"; missing keys count as "false", so the
        // auto-reply needs both flags saved as exactly "true".
        String isDrivingMode = sharedPref.getString("DRIVING_MODE", "false");
        String isDrivingModeAutoReply = sharedPref.getString("DRIVING_MODE_AUTO_REP", "false");
        String autoReplyMessage = sharedPref.getString("DRIVING_MODE_AUTO_REP_MESSAGE", "");

        Log.e("drivingMode", isDrivingMode + " - " + isDrivingModeAutoReply + " - " + autoReplyMessage + " - " + number);

        if (isDrivingMode.equals("true") && isDrivingModeAutoReply.equals("true")) {
            SmsModule.autoSendNative(number, autoReplyMessage);
        }
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start, String state) {
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end, String state) {
        // The JS event is emitted before the block-list check, so even blocked numbers trigger
        // "OnCallEnd"; only reopening the app is skipped.
        updateJsCode();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);
        String listPhoneNumber = sharedPreferences.getString("CALL_BLOCK_KEY", null);
        if(number != null && listPhoneNumber != null && listPhoneNumber != ""){
            // The number is normalized with SmsModule before being matched against the stored
            // list.
            String phoneNumber = SmsModule.formatPhoneNumber(number, ctx);
            if(SmsModule.compareMultiPhoneNumber(listPhoneNumber, phoneNumber)){
                return;
            }
        }
        startApp(ctx, number, start, end, state);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start, String state) {
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end, String state) {
        startApp(ctx, number, start, end, state);
        updateJsCode();
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start, String state) {
        updateJsCode();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);
        String listPhoneNumber = sharedPreferences.getString("CALL_BLOCK_KEY", null);
        if(number != null && listPhoneNumber != null && listPhoneNumber != ""){
            String phoneNumber = SmsModule.formatPhoneNumber(number, ctx);
            if(SmsModule.compareMultiPhoneNumber(listPhoneNumber, phoneNumber)){
                return;
            }
        }
        // A missed call has no end time, so start is passed twice and the app sees a zero-length
        // call; e.g. start 5000 yields startTime and endTime both "5000".
        startApp(ctx, number, start, start, state);
    }

    private void updateJsCode(){
        // Emits only while the app is in the foreground, using the React context held statically
        // by MmsListenerModule; any exception while emitting is swallowed so call handling
        // continues.
        if(MainApplication.isAppOnForeground){
            try{
                ReactContext reactContext = MmsListenerModule.contextModule;
                WritableNativeMap params = new WritableNativeMap();
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("OnCallEnd", params);

            }catch (Exception e){}
        }
    }

    private void startApp(Context context, String number ,Date start,Date end, String state){
        try {
            // Without overlay permission the app is not launched from the background; a
            // notification offers the same launch instead.
            if(!this.isOverlayPermissionGranted(context)){
                this.showNotification(context, number ,start,end, state);
            }else{
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // A null number becomes "?" and times are sent as millisecond strings, e.g.
                // getTime() 5000 gives "5000".
                intent.putExtra("phoneNumber", number == null ? "?" : number);
                intent.putExtra("startTime", (start.getTime() + ""));

                if (end != null){
                    intent.putExtra("endTime", (end.getTime() + ""));
                }else{
                    intent.putExtra("endTime", (start.getTime() + ""));
                }

                intent.putExtra("status", state);

                // REORDER_TO_FRONT brings a running app activity forward instead of stacking a new
                // one; NEW_TASK is needed when starting from a receiver context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("startApp", "The app could not be opened after the call", e);
        }
    }

    public void showNotification(Context context, String number ,Date start,Date end, String state) {

        // state must be non-null; any state containing "Outgoing" picks the outgoing wording, all
        // others the incoming one.
        boolean isOutgoingCall = state.contains("Outgoing");
        String contactName = number == null ? "Unknown" : SmsModule.getContactNameFromPhoneNumber(context, number);

        String msgIncomingCall = "You get a call from " + contactName + ", click to get more info!";
        String msgOutGoingCall = "You make a call to " + contactName + ", click to get more info!";

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("phoneNumber", number == null ? "?" : number);
        intent.putExtra("startTime", (start.getTime() + ""));

        if (end != null){
            intent.putExtra("endTime", (end.getTime() + ""));
        }else{
            intent.putExtra("endTime", (start.getTime() + ""));
        }

        intent.putExtra("status", state);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the earlier pending intent, so only the latest call's details are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context, "CHANNEL_ID_CALL_INFO")
                .setSmallIcon(R.drawable.ic_call)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(isOutgoingCall ? msgOutGoingCall : msgIncomingCall)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created before notify because notifications on Android 8+ need an
        // existing channel, and recreating one does not fail; fixed id 22 replaces any previous
        // call-info notification.
        buildChannel(notificationManager, "CHANNEL_ID_CALL_INFO");
        notificationManager.notify(22, mBuilder.build());
    }

    private void buildChannel(NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Example Notification Channel", importance);
            mChannel.setDescription("This is used to demonstrate the Full Screen Intent");
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Below Android 6 overlay permission comes with the install, so older devices always launch
     * the app directly.
     */
    public boolean isOverlayPermissionGranted(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

}
