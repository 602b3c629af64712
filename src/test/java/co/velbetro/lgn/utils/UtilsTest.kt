/*
 * Robolectric tests of three helpers. AnalyticsUtils.logEvent accepts String, Int and Boolean
 * values and throws IllegalArgumentException for a Double. getToken reports (false, "") when no
 * user is signed in. setVisibilityWithAlpha ends at the last requested visibility once the main
 * looper has run.
 */
package co.velbetro.lgn.utils

import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test fun logEventTakesStringIntBooleanOnly() {
        AnalyticsUtils.logEvent("e", "a" to "x", "b" to 1, "c" to true)
        assertThrows(IllegalArgumentException::class.java) { AnalyticsUtils.logEvent("e", "d" to 1.5) }
    }

    @Test fun getTokenFailsWithNoUser() {
        var result: Pair<Boolean, String>? = null
        // The callback must run before getToken returns, because result is read right after the
        // call.
        FirebaseAuth.getInstance().getToken { ok, token -> result = ok to token }
        assertEquals(false to "", result)
    }

    @Test fun fadeInAfterFadeOutStaysVisible() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also(activity::setContentView)
        val settle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        view.setVisibilityWithAlpha(View.GONE)
        settle()
        assertEquals(View.GONE, view.visibility)
        view.setVisibilityWithAlpha(View.VISIBLE)
        settle()
        assertEquals(View.VISIBLE, view.visibility)
    }
}
