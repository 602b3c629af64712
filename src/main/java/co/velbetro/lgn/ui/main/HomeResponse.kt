/*
 * Bundles nullable popular, article and event lists, the three lists that
 * ArticlesListAdapter.setLists takes.
 */
package co.velbetro.lgn.ui.main

import co.velbetro.lgn.http.model.request.EventsResponse
import co.velbetro.lgn.http.model.response.ArticleResult

data class HomeResponse(
    var listPopular: List<ArticleResult>?,
    var listArticles: List<ArticleResult>?,
    var listEvent: List<EventsResponse.Event>?
)
