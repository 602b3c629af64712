/*
 * Wraps the Firebase Analytics instance held by MainApplication. It turns key/value pairs into a
 * Bundle before logging the event.
 */
package co.velbetro.lgn.utils

import android.os.Bundle
import co.velbetro.lgn.MainApplication
import kotlin.Pair

class AnalyticsUtils {

    companion object {
        fun <T> logEvent(key: String, vararg keyValues: Pair<String, T>) {
            // With no pairs, nothing is logged at all; the single-argument overload logs a bare
            // event.
            if (keyValues.isEmpty()) return

            val bundle = Bundle()
            for(value in keyValues) {
                // Strings, Ints and Booleans are all stored as strings, so ("count", 3) becomes
                // "3". Any other type throws before anything is logged.
                when (value.second) {
                    is String -> bundle.putString(value.first, value.second.toString())
                    is Int -> bundle.putString(value.first, value.second.toString())
                    is Boolean -> bundle.putString(value.first, value.second.toString())
                    else -> throw IllegalArgumentException("FirebaseAnalytics parametro non gesitio")
                }
            }

            MainApplication.instance.mFirebaseAnalytics.logEvent(key, bundle)
        }

            /**
             * Passes a null Bundle, so the event carries no parameters.
             */
            fun logEvent(key: String) {
                MainApplication.instance.mFirebaseAnalytics.logEvent(key, null)
            }

    }

}
