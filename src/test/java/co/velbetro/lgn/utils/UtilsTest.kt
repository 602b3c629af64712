package co.velbetro.lgn.utils

import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test fun logEventTakesStringIntBooleanOnly() {
        AnalyticsUtils.logEvent("e", "a" to "x", "b" to 1, "c" to true)
        assertThrows(IllegalArgumentException::class.java) { AnalyticsUtils.logEvent("e", "d" to 1.5) }
    }

    @Test fun getTokenFailsWithNoUser() {
        var result: Pair<Boolean, String>? = null
        FirebaseAuth.getInstance().getToken { ok, token -> result = ok to token }
        assertEquals(false to "", result)
    }
}
