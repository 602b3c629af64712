/*
 * main points the app at the local API server, runs HomeScreen through JUnitCore, prints each
 * failure's trace and exits with 0 on success or 1 otherwise. HomeScreen.show builds
 * SplashActivity, then builds MainActivity from the intent the splash started. It waits until the
 * splash view is gone and walks the home RecyclerView. printRows binds every position into a fresh
 * holder, prints that row's visible texts on one line and recurses into lists nested in the row
 * with a deeper indent.
 */
package co.velbetro.lgn.start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.ui.main.MainActivity
import co.velbetro.lgn.ui.splash.SplashActivity
import co.velbetro.lgn.useLocalServer
import co.velbetro.lgn.waitUntil

import kotlin.system.exitProcess

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the replacement API server, launches the app from its launcher activity under
 * Robolectric (the app's host here), prints the home screen's rows once its data has come, and
 * ends. Run it with `mvn -q test-compile exec:exec@start`.
 */
fun main() {
    useLocalServer()
    val result = JUnitCore().run(HomeScreen::class.java)
    // JUnitCore.run does not throw on failure, so the traces are printed here.
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class HomeScreen {

    @Test
    fun show() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Started without a news id, SplashActivity calls open(null), so its next started intent
        // is the MainActivity one.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val splashView = main.findViewById<View>(R.id.splash)
        // waitUntil runs the main looper until the splash view is gone, for at most 10 seconds.
        waitUntil { splashView.visibility == View.GONE }
        println("LGN home screen:")
        printRows(main.findViewById(R.id.recyclerView), "  ")
    }

    private fun printRows(list: RecyclerView, indent: String) {
        val adapter = list.adapter ?: return
        for (position in 0 until adapter.itemCount) {
            // Rows are created and bound directly instead of through layout, so rows beyond the
            // screen are printed too.
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            println(indent + texts(holder.itemView).joinToString(" | "))
            nestedLists(holder.itemView).forEach { printRows(it, "$indent    ") }
        }
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE adds nothing, and neither do its children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Text inside a RecyclerView is left to nestedLists and printRows, which print it as its
        // own indented rows.
        view is ViewGroup && view !is RecyclerView -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Descent stops at the first RecyclerView on each branch; lists inside it are reached when
     * printRows recurses into it.
     */
    private fun nestedLists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { nestedLists(view.getChildAt(it)) }
        else -> emptyList()
    }
}
