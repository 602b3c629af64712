package co.velbetro.lgn

import android.os.Looper

import co.velbetro.lgn.http.HttpService
import co.velbetro.lgn.stub.ApiServer

import org.robolectric.Shadows.shadowOf

/**
 * Points the app at the replacement API server, started once for the whole run.
 */
fun useLocalServer() {
    if (System.getProperty(HttpService.API_URL_PROPERTY) == null) {
        System.setProperty(HttpService.API_URL_PROPERTY, ApiServer.start(0).baseUrl)
    }
}

/**
 * Runs the main looper until condition holds, for answers that come from other threads.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
