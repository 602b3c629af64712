/*
 * Robolectric tests of SplashActivity's routing. launch() starts the splash with an optional
 * "news_id" extra, waits until it finishes and returns the activities it started in start order.
 * With no id only MainActivity opens; with id 5 MainActivity opens and then DetailArticleActivity
 * with that article; an unknown id 999 opens MainActivity only.
 */
package co.velbetro.lgn.ui.splash

import android.content.Intent
import co.velbetro.lgn.ui.detailArticle.DetailArticle
import co.velbetro.lgn.ui.detailArticle.DetailArticleActivity
import co.velbetro.lgn.ui.main.MainActivity
import co.velbetro.lgn.useLocalServer
import co.velbetro.lgn.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun setUp() = useLocalServer()

    private fun launch(newsId: String?): List<Intent> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        // A null id puts no extra at all, so the splash sees no "news_id".
        newsId?.let { intent.putExtra("news_id", it) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        waitUntil { splash.isFinishing }
        // generateSequence keeps popping until the first null, which drains the queue, and
        // reversing turns it into start order.
        return generateSequence { shadowOf(splash).nextStartedActivity }.toList().reversed() // newest comes first
    }

    /**
     * An intent with no component maps to null.
     */
    private fun List<Intent>.classes() = map { it.component?.className }

    @Test fun opensMainThenTheNotifiedArticle() {
        assertEquals(listOf(MainActivity::class.java.name), launch(null).classes())
        val started = launch("5")
        assertEquals(listOf(MainActivity::class.java.name, DetailArticleActivity::class.java.name), started.classes())
        val article = started[1].getSerializableExtra("detailArticle") as DetailArticle
        assertEquals("Community mod tools enter open beta", article.title)
    }

    @Test fun unknownArticleOpensMainOnly() {
        assertEquals(listOf(MainActivity::class.java.name), launch("999").classes())
    }
}
