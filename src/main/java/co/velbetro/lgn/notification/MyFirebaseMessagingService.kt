/*
 * Turns each incoming push message that carries a notification payload into a local system
 * notification which opens SplashActivity, forwarding an optional news id from the message data.
 * Data-only messages skip the whole body. Every notification is posted under one fixed id, so a
 * newer message replaces one still on screen instead of stacking. The token callback only logs.
 */
package co.velbetro.lgn.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat

import co.velbetro.lgn.R
import co.velbetro.lgn.ui.splash.SplashActivity
import co.velbetro.lgn.utils.createChannel

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private lateinit var notificationManager: NotificationManager

    companion object{
        /**
         * Shared by every notify call here, which is why a new message replaces the previous
         * notification.
         */
        private const val NOTIFICATION_ID = 2
        /**
         * Used both to read the id from the data payload and to store it on the launch intent, so
         * the receiving screen must read this same key.
         */
        const val NEWS_ID_KEY = "news_id"
        private const val TAG = "FCM_Service"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Inside run, title and body refer to the notification payload; a null payload means
        // nothing is shown.
        remoteMessage.notification?.run {
            notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Runs before building so the channel id used below exists; on Android 8 and later a
            // notification posted to an unknown channel is not displayed.
            createChannel(this@MyFirebaseMessagingService)

            val intent = Intent(this@MyFirebaseMessagingService, SplashActivity::class.java)
            // The extra is added only when the data payload has the key.
            remoteMessage.data[NEWS_ID_KEY]?.let { intent.putExtra(NEWS_ID_KEY, it) }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all messages
            // and overwrites its extras with the latest news id.
            val pendingIntent = PendingIntent.getActivity(
                this@MyFirebaseMessagingService,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Build the notification
            val notification = NotificationCompat.Builder(
                this@MyFirebaseMessagingService,
                getString(R.string.notification_channel_id)
            )
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorAccent,
                        null
                    )
                )
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build()

            // Show the notification
            with(
                NotificationManagerCompat.from(applicationContext)
            ) {
                notify(NOTIFICATION_ID, notification)
            }
        }
    }


    /**
     * The refreshed token is only logged.
     */
    override fun onNewToken(fcmToken: String) {
        Timber.tag(TAG).d("onNewToken")
    }
}
