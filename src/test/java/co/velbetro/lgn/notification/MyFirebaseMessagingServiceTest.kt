/*
 * Robolectric checks of MyFirebaseMessagingService. A message with a notification part posts
 * exactly one notification on the app's channel. Tapping it opens SplashActivity with the news id.
 * A data-only message posts nothing, and onNewToken writes a log line under the FCM_Service tag.
 */
package co.velbetro.lgn.notification

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import co.velbetro.lgn.R
import co.velbetro.lgn.ui.splash.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val manager = service.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)

    /**
     * receive wraps string pairs in a Bundle and builds a RemoteMessage from it, the form in which
     * Firebase delivers message fields.
     */
    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test fun messageNotifiesAndOpensSplashWithNewsId() {
        // gcm.n.e set to 1 marks the message as having a notification part with the gcm.n title
        // and body; news_id is a plain data field.
        receive("gcm.n.e" to "1", "gcm.n.title" to "Title", "gcm.n.body" to "Body", "news_id" to "5")
        val n = notifications.allNotifications.single()
        assertEquals(service.getString(R.string.notification_channel_id), n.channelId)
        assertNotNull(manager.getNotificationChannel(n.channelId))
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // contentIntent is a PendingIntent; its shadow exposes the Intent it wraps.
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        assertEquals("5", intent.getStringExtra("news_id"))
    }

    @Test fun dataOnlyPostsNothingAndNewTokenLogs() {
        // With no gcm.n keys the message has no notification part, so nothing is posted.
        receive("news_id" to "5")
        assertTrue(notifications.allNotifications.isEmpty())
        service.onNewToken("t")
        assertEquals("onNewToken", ShadowLog.getLogsForTag("FCM_Service").first().msg)
    }
}
