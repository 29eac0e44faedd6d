/*
 * Builds an ongoing, low-importance notification whose custom layout carries four tap targets.
 * Three of them relaunch the app's launcher activity with an "app_mode" extra of "chat", "call" or
 * "sms", and the fourth opens BoostActivity with a "boost" extra. The constructor builds it once
 * and stores it in the public notification field, and nothing in this class posts it. On Android O
 * and later the builder is tied to the "CHANNEL_ID_WIDGET" channel, and that channel is registered
 * before the notification is returned.
 */
package com.selvevik.boost

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.selvevik.R

class ServiceNotification
/**
 * constructor of Widget instance
 */
@JvmOverloads constructor(
        private var context: Context, private val mId: Int, runningInBackground: Boolean = false) {
    private var notificationManager: NotificationManager? = null

    private var notificationBuilder: NotificationCompat.Builder? = null

    private var notificationPendingIntent: PendingIntent? = null

    var notification: Notification? = null

    init {
        // Runs during construction, so notification is already filled in once the constructor
        // returns.
        notification = setNotification(context)
    }

    /**
     * builds the widget notification
     */
    private fun setNotification(context: Context): Notification {
        return this.createWidgetNotification(context)
    }

    private fun createWidgetNotification(context: Context): Notification {
        var notification: Notification
        val notificationChannel: NotificationChannel?
        notificationChannel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel("CHANNEL_ID_WIDGET", "widget",
                    NotificationManager.IMPORTANCE_LOW)
        } else {
            null
        }


        val notificationBuilder = Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(null)
                .setContentText(null)
                .setColor(Color.parseColor("#8C31FF"))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setAutoCancel(true)


        // One RemoteViews instance serves as both the collapsed and the expanded view, so every
        // click target set on it shows in both.
        val notificationView = RemoteViews(context.packageName, R.layout.layout_widget)


        //click action
        val notificationIntentMessages = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Each button gets its own launcher intent copy, so the extras stay separate. NEW_TASK is
        // needed to start an activity from a notification, and REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        notificationIntentMessages.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        notificationIntentMessages.putExtra("app_mode", "chat")

        // The request codes 3, 0, 1 and 2 differ on purpose. PendingIntents whose intents differ
        // only in extras count as equal, so with one shared code FLAG_UPDATE_CURRENT would leave
        // every button carrying the last app_mode.
        notificationView.setOnClickPendingIntent(R.id.message,
                PendingIntent.getActivity(context, 3,
                        notificationIntentMessages, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))


        val notificationIntentCall = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        notificationIntentCall.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        notificationIntentCall.putExtra("app_mode", "call")

        notificationView.setOnClickPendingIntent(R.id.call,
                PendingIntent.getActivity(context, 0,
                        notificationIntentCall, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val notificationIntentSMS = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        notificationIntentSMS.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        notificationIntentSMS.putExtra("app_mode", "sms")

        notificationView.setOnClickPendingIntent(R.id.sms,
                PendingIntent.getActivity(context, 1,
                        notificationIntentSMS, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))


        // SINGLE_TOP reuses a BoostActivity already on top, which then gets this intent through
        // onNewIntent.
        val boostIntent = Intent(context, BoostActivity::class.java)
        boostIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        boostIntent.putExtra("boost", true)
        notificationView.setOnClickPendingIntent(R.id.boost,
                PendingIntent.getActivity(context, 2,
                        boostIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        // setCustomContentView needs Android N. Below that the buttons are never attached, and the
        // notification shows only its icons, since the title and text are null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCustomContentView(notificationView)
                    .setCustomBigContentView(notificationView)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("CHANNEL_ID_WIDGET").build()
        }

        notification = notificationBuilder.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an id that already exists does not add a second channel, so repeated
            // construction keeps a single "CHANNEL_ID_WIDGET" channel.
            notificationManager.createNotificationChannel(notificationChannel!!)
        }

        return notification
    }

    companion object {
        var notificationText: String? = null
        var thoughtOfTheDay: String? = null
        var notificationTitle: String? = null

        var notificationIcon: Int = 0

        private val TAG = Notification::class.java.simpleName
        private val CHANNEL_ID = TAG
    }
}
