/*
 * Application that, on start, publishes itself as MainApplication.instance, gets the
 * FirebaseAnalytics object into mFirebaseAnalytics and plants Timber's debug tree so Timber calls
 * log.
 */
package co.velbetro.lgn

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics

import timber.log.Timber

class MainApplication : Application() {

    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()
        instance = this
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        Timber.plant(Timber.DebugTree())
    }

    companion object {
        lateinit var instance: MainApplication
            private set
    }
}
