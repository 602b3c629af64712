/*
 * Robolectric tests of the search tab: setUp opens MainActivity on the search item, and search()
 * types a query and fires the keyboard's search action on editText. The first test expects a toast
 * for a too-short query, then three hits with their titles and dates, a "Please wait" toast for a
 * further query, and a row click that starts DetailArticleActivity with that row's article. The
 * second test asks the view model for an unknown id and expects an "Error" toast with no activity
 * started.
 */
package co.velbetro.lgn.ui.search

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.velbetro.lgn.R
import co.velbetro.lgn.ui.detailArticle.DetailArticle
import co.velbetro.lgn.ui.detailArticle.DetailArticleActivity
import co.velbetro.lgn.ui.main.MainActivity
import co.velbetro.lgn.useLocalServer
import co.velbetro.lgn.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    /**
     * JUnit runs setUp before each test, so each test works on a fresh activity that already shows
     * the search tab.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        useLocalServer()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_search
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun search(text: String) {
        // apply returns the EditText itself, so the search action fires on the same view right
        // after its text is set.
        activity.findViewById<EditText>(R.id.editText).apply { setText(text) }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // idle() runs every main-looper task that is already due, without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun searchListsHitsAndOpensOne() {
        search("abc")
        // "abc" has three characters, one fewer than the minimum the toast names.
        assertEquals("Enter at least 4 characters", ShadowToast.getTextOfLatestToast())

        search("tournament")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The test waits for laid-out child views as well as adapter items, because the rows are
        // read through getChildAt.
        waitUntil { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        fun text(i: Int, id: Int) = rows[i].findViewById<TextView>(id).text.toString()
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Esports roundup: autumn qualifiers", "Spring tournament: underdogs take the crown",
            "Winter tournament brackets announced"), rows.indices.map { text(it, R.id.titleTextView) })
        // The dates fall from September back to February, so the hits are expected newest first.
        assertEquals(listOf("24 Sep 2021", "25 Apr 2021", "02 Feb 2021"), rows.indices.map { text(it, R.id.dataTextView) })

        search("starfall")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait"))

        // rows[1] is the view captured before the third search; the started intent must carry the
        // second hit's article.
        rows[1].performClick()
        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so the
        // intent is kept in next when it first appears.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(DetailArticleActivity::class.java.name, next!!.component!!.className)
        val article = next!!.getSerializableExtra("detailArticle") as DetailArticle
        assertEquals("Spring tournament: underdogs take the crown", article.title)
    }

    @Test
    fun failedLoadShowsError() {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!
        assertTrue(fragment is SearchFragment)
        // A ViewModelProvider on the fragment returns the SearchViewModel held in the fragment's
        // own store, creating one if none exists; id 999 is expected to fail.
        ViewModelProvider(fragment).get(SearchViewModel::class.java).getSingleNews(999)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
