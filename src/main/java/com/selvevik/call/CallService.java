/*
 * Acts as the app's InCallService: each new call is screened first, disconnecting calls with no
 * handle or from numbers in the stored block list, and accepted calls are stored in OngoingCall. A
 * ringing call gets a high-priority full-screen notification whose buttons broadcast "answer" and
 * "hangup" to ButtonListener, while a connecting or dialing call opens CallActivity at once.
 * createInCallNotification posts a separate low-importance notification for the active call.
 * onCallRemoved clears the stored call and cancels both notifications by their fixed ids, 0 for
 * ringing and 1 for in-call. The running instance is kept in a static field for access from
 * elsewhere.
 */
package com.selvevik.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telecom.Call;
import android.telecom.InCallService;
import android.util.Log;
import android.widget.RemoteViews;

import com.selvevik.R;
import com.selvevik.sms.SmsModule;

public class CallService extends InCallService {

    /**
     * Channel for the ringing notification; CHANNEL_ID_IN_CALL holds the quieter in-call
     * notification.
     */
    private String CHANNEL_ID = "channelId";
    private String CHANNEL_ID_IN_CALL = "channelIdInCall";
    /**
     * Set in onCreate and not cleared in this class, so getInstance returns null only before the
     * system has created the service.
     */
    private static CallService sInstance;
    private String listPhoneNumber;

    public CallService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static CallService getInstance() {
        return sInstance;
    }

    @Override
    public void onCallAdded(Call call) {
        // Reject calls without a handle, then calls from blocked numbers
        if (call.getDetails().getHandle() == null) {
            call.disconnect();
            return;
        }
        // For a tel: handle the scheme-specific part is the number itself, e.g. "tel:+15551234"
        // gives "+15551234".
        String phoneNumberCode = call.getDetails().getHandle().getSchemeSpecificPart();
        SharedPreferences sharedPreferences = this.getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE);
        // Re-read on every added call so block-list edits take effect without restarting the
        // service.
        listPhoneNumber = sharedPreferences.getString("CALL_BLOCK_KEY", null);
        Log.e("showNotification", "listPhoneNumber block: " + listPhoneNumber);
        if(listPhoneNumber != null && listPhoneNumber != ""){
            String phoneNumber = SmsModule.formatPhoneNumber(phoneNumberCode, this);
            // Blocked calls are disconnected before super.onCallAdded and before OngoingCall sees
            // them, so no UI or notification appears.
            if(SmsModule.compareMultiPhoneNumber(listPhoneNumber, phoneNumber)){
                call.disconnect();
                return;
            }
        }
        super.onCallAdded(call);

        OngoingCall ongoingCall = new OngoingCall();
        // ButtonListener and onCallRemoved reach this call through their own OngoingCall
        // instances.
        ongoingCall.setCall(call);

        // Ringing calls get the notification and dialing or connecting calls go straight to
        // CallActivity; a call added in any other state gets neither.
        if (call.getState() == Call.STATE_RINGING) {
            showNotificationWithFullScreenIntent(this, call);
        } else if (call.getState() == Call.STATE_CONNECTING || call.getState() == Call.STATE_DIALING) {
            CallActivity.start(this, call);
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        OngoingCall ongoingCall = new OngoingCall();
        ongoingCall.setCall(null);
        cancelNotification(this, 0);
        cancelNotification(this, 1);
    }

    private void showNotificationWithFullScreenIntent(Context context, Call call) {
        if (call.getDetails().getHandle() == null) {
            return;
        }
        String phoneNumber = call.getDetails().getHandle().getSchemeSpecificPart();
        String contactName = SmsModule.getContactNameFromPhoneNumber(context, phoneNumber);

        String channelId = CHANNEL_ID;

        // The custom layout shows the contact name and wires its answer and hangup views to
        // broadcasts.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_incoming_call_notify);
        contentView.setTextViewText(R.id.tvCaller, contactName);

        Intent buttonListener = new Intent(context, ButtonListener.class);
        buttonListener.setAction("hangup");
        // Hangup and answer broadcasts share request code 0 but differ in action, so they stay
        // separate pending intents; FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent hangupPendingIntent = PendingIntent.getBroadcast(this, 0, buttonListener, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.hangup, hangupPendingIntent);

        PendingIntent acceptPendingIntent = getAnswerIntent(context, call);
        contentView.setOnClickPendingIntent(R.id.answer, acceptPendingIntent);

        // The full-screen intent opens CallActivity for the ringing call where the device allows
        // it; setOngoing keeps the notification from being swiped away.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(contactName)
                .setContentText("Incoming call")
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(getFullScreenIntent(context, call), true)
                .setOngoing(true)
                .setAutoCancel(true);

        // Custom layout with the answer and hang-up buttons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(contentView)
                    .setCustomBigContentView(contentView);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        // Above Android 11 the system CallStyle template adds its own answer and decline actions
        // wired to the same pending intents.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Person caller = new Person.Builder().setName(contactName).setImportant(true).build();
            builder.setStyle(Notification.CallStyle
                    .forIncomingCall(caller, hangupPendingIntent, acceptPendingIntent));
        }

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        buildChannel(notificationManager, channelId);
        // Id 0 replaces any earlier ringing notification and is what onCallRemoved cancels.
        notificationManager.notify(0, builder.build());
    }

    private PendingIntent getAnswerIntent(Context context, Call call) {
        Intent buttonAnswer = new Intent(this, ButtonListener.class);
        buttonAnswer.setAction("answer");
        PendingIntent answerPendingIntent = PendingIntent.getBroadcast(this, 0, buttonAnswer, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Runs before the caller posts the new id-0 notification, so it removes only a ringing
        // notification left from before.
        cancelNotification(context, 0);
        return answerPendingIntent;
    }

    private void buildChannel(NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Example Notification Channel", importance);
            mChannel.setDescription("This is used to demonstrate the Full Screen Intent");
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private PendingIntent getFullScreenIntent(Context context, Call call) {
        Intent intent = new Intent(context, CallActivity.class);
        // The call handle is set as data, so CallActivity receives the call's tel: URI.
        intent.setData(call.getDetails().getHandle());
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void createInCallNotification(Context context, Call call) {
        if (call.getDetails().getHandle() == null) {
            return;
        }
        String phoneNumber = call.getDetails().getHandle().getSchemeSpecificPart();
        // Low importance keeps the in-call notification silent; the value is only used on Android
        // 8+ where the channel is built.
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : 0;
        NotificationChannel inCallChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inCallChannel = new NotificationChannel(CHANNEL_ID_IN_CALL, "inCall", importance);
        }
        String contactName = SmsModule.getContactNameFromPhoneNumber(context, phoneNumber);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_call_widget)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_call_widget))
                .setContentTitle(contactName)
                .setContentText("In call")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID_IN_CALL);
        }

        Intent intent = new Intent(context, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(call.getDetails().getHandle());
        // Tapping the notification returns to CallActivity; SINGLE_TOP reuses it when it is
        // already on top.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Intent buttonListener = new Intent(context, ButtonListener.class);
            buttonListener.setAction("hangup");
            // Only the hangup action is offered, since the call is already active.
            PendingIntent hangupPendingIntent = PendingIntent.getBroadcast(this, 0, buttonListener, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Person caller = new Person.Builder().setName(contactName).setImportant(true).build();
            builder.setStyle(Notification.CallStyle.forOngoingCall(caller, hangupPendingIntent));
            // Android only posts a call-style notification that has a full-screen intent or
            // belongs to a foreground service.
            builder.setFullScreenIntent(getFullScreenIntent(context, call), true);
        }
        builder.setContentIntent(clickPendingIntent);


        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // inCallChannel is non-null here because it was built under the same version check.
            notificationManager.createNotificationChannel(inCallChannel);
        }
        // Fixed id 1, replaced on each call and cancelled in onCallRemoved.
        notificationManager.notify(1, notification);
    }

    public void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
