/*
 * Robolectric checks of the view models against the local API server. MainViewModel.start fills
 * homeLiveData and getArticles fetches the next page. SplashViewModel turns a failed article call
 * into an ERROR Resource.
 */
package co.velbetro.lgn.http

import co.velbetro.lgn.*
import co.velbetro.lgn.ui.main.MainViewModel
import co.velbetro.lgn.ui.splash.SplashViewModel
import co.velbetro.lgn.utils.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {
    @Before fun setUp() = useLocalServer()

    @Test fun homeAndNextPage() {
        val viewModel = MainViewModel()
        viewModel.start()
        waitUntil { viewModel.homeLiveData.value?.status == Status.SUCCESS }
        val home = viewModel.homeLiveData.value!!.data!!
        val popular = home.listPopular!!
        // The expected ids follow the local server's data. Popular articles are ordered by views,
        // highest first. The first page of latest articles holds ids 25 down to 16, ten per page,
        // and the next page holds 15 down to 6.
        assertEquals(listOf(8, 24, 12, 21, 6), popular.take(5).map { it.id })
        assertEquals(popular.sortedByDescending { it.views }, popular)
        assertEquals((25 downTo 16).toList(), home.listArticles!!.map { it.id })
        assertEquals(listOf("Ember Keep developer Q&A stream", "Fan art contest deadline"), home.listEvent!!.map { it.title })

        viewModel.getArticles()
        waitUntil { viewModel.articlesLiveData.value?.status == Status.SUCCESS }
        assertEquals((15 downTo 6).toList(), viewModel.articlesLiveData.value!!.data!!.map { it.id })
    }

    @Test fun failedCallReachesError() {
        val viewModel = SplashViewModel()
        // No article 999 is served. The result must come from Resource.error, with
        // ErrorType.SERVER, not from errorConnection.
        viewModel.getSingleNews(999)
        waitUntil { viewModel.articleResultLiveData.value != null }
        val result = viewModel.articleResultLiveData.value!!
        assertEquals(Status.ERROR, result.status)
        assertEquals(ErrorType.SERVER, result.errorType)
    }
}
