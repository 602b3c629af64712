/*
 * Robolectric tests of MainActivity's bottom navigation: tabs are switched by setting the
 * navigation view's selected item, and each check reads which fragment sits in main_container. The
 * first test checks that selecting home scrolls the list back to the top, that each tab shows its
 * own fragment (the forum's WebView loading forum_url), and how back presses leave the activity.
 * The second test checks that back still leads home after the activity is recreated on the forum
 * tab.
 */
package co.velbetro.lgn.ui.main

import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.*
import co.velbetro.lgn.*
import co.velbetro.lgn.ui.forum.ForumFragment
import co.velbetro.lgn.ui.home.HomeFragment
import co.velbetro.lgn.ui.search.SearchFragment
import co.velbetro.lgn.ui.settings.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun setUp() = useLocalServer()

    @Test fun tabsReClickAndBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.main_container) }
        // Runs the main-looper tasks due within the next two seconds of Robolectric's clock, so
        // work posted by the tab switch is done before anything is checked.
        val select = { id: Int -> nav.selectedItemId = id; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Gives the adapter position of the topmost visible row; the cast throws if the list's
        // layout manager is not a LinearLayoutManager.
        val first = { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() }
        // The list must hold more than 10 items before it can scroll to position 10; a missing
        // adapter counts as 0 items.
        waitUntil { (list.adapter?.itemCount ?: 0) > 10 }
        list.scrollToPosition(10)
        // This proves that the scroll really moved the list, so the later 0 means the list was
        // reset rather than never moved.
        waitUntil { first() > 2 }
        select(R.id.navigation_home)
        assertEquals(0, first())

        select(R.id.navigation_search)
        assertTrue(shown() is SearchFragment)
        select(R.id.navigation_forum)
        assertTrue(shown() is ForumFragment)
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(activity.getString(R.string.forum_url), shadowOf(webView).lastLoadedUrl)
        select(R.id.navigation_settings)
        assertTrue(shown() is SettingsFragment)

        // From settings, one back press is expected to land on home rather than walk back through
        // forum and search, and a second press finishes the activity.
        activity.onBackPressed()
        waitUntil { true }
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        assertTrue(shown() is HomeFragment)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test fun backAfterRotationOnForumShowsHome() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_forum
        waitUntil { true }
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // forum tab and the later back-to-home must survive the saved state.
        val activity = controller.recreate().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is ForumFragment)
        activity.onBackPressed()
        waitUntil { true }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is HomeFragment)
    }
}
