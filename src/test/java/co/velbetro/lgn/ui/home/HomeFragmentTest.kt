/*
 * Robolectric checks of the home list. The first runs MainActivity against the local API server.
 * It checks the row order and the popular carousel, then the event rows, taps that open
 * DetailArticleActivity or EventsActivity, and paging until the last page. The second fills an
 * ArticlesListAdapter directly with no events and reads the title and article rows.
 */
package co.velbetro.lgn.ui.home

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.velbetro.lgn.*
import co.velbetro.lgn.http.model.response.*
import co.velbetro.lgn.ui.events.EventsActivity
import co.velbetro.lgn.ui.main.*
import co.velbetro.lgn.ui.main.ArticlesListAdapter.Companion.TYPE_ARTICLE
import co.velbetro.lgn.ui.main.ArticlesListAdapter.Companion.TYPE_EVENT
import co.velbetro.lgn.ui.main.ArticlesListAdapter.Companion.TYPE_POPULAR
import co.velbetro.lgn.ui.main.ArticlesListAdapter.Companion.TYPE_TITLE
import co.velbetro.lgn.ui.main.ArticlesListAdapter.Companion.TYPE_UNIFIED_NATIVE_AD_VIEW
import co.velbetro.lgn.utils.*
import java.time.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Before fun setUp() = useLocalServer()

    @Test fun homeListTapsAndPaging() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opened = { shadowOf(activity).nextStartedActivity }
        val splash = activity.findViewById<View>(R.id.splash)
        // The splash view being gone is taken as the sign that the home data has been shown.
        waitUntil { splash.visibility == View.GONE }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as ArticlesListAdapter
        val types = { (0 until adapter.itemCount).map(adapter::getItemViewType) }
        val ad = TYPE_UNIFIED_NATIVE_AD_VIEW
        // Ads arrive separately through mNativeAdsLiveData, so the checks wait until an ad row is
        // in the list.
        waitUntil { ad in types() }
        // The row order is the popular carousel, the events block and two latest articles,
        // followed by an ad row.
        assertEquals(listOf(TYPE_POPULAR, TYPE_EVENT, TYPE_ARTICLE, TYPE_ARTICLE, ad), types().take(5))
        val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        val home = viewModel.homeLiveData.value!!.data!!

        val popular = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<DirectionalRecyclerView>(R.id.list)
        assertEquals(10, popular.adapter!!.itemCount)
        val card = popular.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Spring tournament: underdogs take the crown", card.findViewById<TextView>(R.id.title).text)
        card.performClick()
        // A card tap passes getDetailArticle of the first popular article as the detailArticle
        // extra.
        assertEquals(home.listPopular!![0].getDetailArticle(), opened().getSerializableExtra("detailArticle"))

        val events = list.findViewHolderForAdapterPosition(1)!!.itemView
        val today = LocalDate.now(ZoneOffset.UTC)
        // The events block shows the first two events, 3 and 10 days ahead, as two-digit day
        // numbers.
        listOf(R.id.firstRow to 3L, R.id.secondRow to 10L).forEach { (row, days) ->
            val day = events.findViewById<View>(row).findViewById<TextView>(R.id.numberTextView).text
            assertEquals("%02d".format(today.plusDays(days).dayOfMonth), day)
        }
        events.findViewById<View>(R.id.seeAll).performClick()
        assertEquals(EventsActivity::class.java.name, opened().component!!.className)

        // Row 2, the first latest article, must be laid out before it can be clicked.
        list.scrollToPosition(2)
        waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(home.listArticles!![0].getDetailArticle(), opened().getSerializableExtra("detailArticle"))

        // toEnd scrolls to the top and then to the bottom, and waitUntil { true } idles the looper
        // once after each. That lets onScrolled fire, and at the bottom HomeFragment's listener
        // calls getArticles.
        val toEnd = { list.scrollToPosition(0); waitUntil { true }; list.scrollToPosition(adapter.itemCount - 1); waitUntil { true } }
        // The first scroll to the end adds the page 15 down to 6, giving 20 articles. The second
        // adds the last five, giving 25 in all, after which showPagesFinish is true.
        for (articles in listOf(20, 25)) {
            toEnd()
            waitUntil { types().count { it == TYPE_ARTICLE } == articles }
        }
        assertEquals(true, viewModel.showPagesFinish.value)
        // A further scroll to the end asks for nothing more, so the status stays SUCCESS and the
        // item count is unchanged.
        toEnd()
        assertEquals(Status.SUCCESS, viewModel.articlesLiveData.value!!.status)
        assertEquals(25 + 5 + 2, adapter.itemCount)
    }

    @Test fun noEventsGivesTitleRowAndEveryArticle() {
        // The id doubles as the day of the month, so ids 1 to 9 give valid timestamps.
        fun article(id: Int) = ArticleResult(Author("A", "", null), "2021-01-0${id}T09:00:00Z", null, id, null, "Article $id", "", 1)
        val adapter = ArticlesListAdapter(null)
        // setLists takes the latest, popular and event lists in that order. With no events, a
        // title row stands where the events block would be.
        adapter.setLists(listOf(article(1), article(2)), listOf(article(3)), emptyList())
        assertEquals(listOf(TYPE_POPULAR, TYPE_TITLE, TYPE_ARTICLE, TYPE_ARTICLE), (0..3).map(adapter::getItemViewType))
        // The themed context lets the row layouts resolve their theme attributes when inflated.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val text = { position: Int, id: Int ->
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(id).text
        }
        // Position 1 is the "Latest News" title, and positions 2 and 3 are the two articles in the
        // given order.
        assertEquals(listOf("Latest News", "Article 1", "Article 2"), listOf(text(1, R.id.titleTextView), text(2, R.id.title), text(3, R.id.title)).map { "$it" })
    }
}
