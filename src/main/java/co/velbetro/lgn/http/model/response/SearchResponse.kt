/*
 * Holds one page of search results together with its paging totals.
 */
package co.velbetro.lgn.http.model.response

data class SearchResponse(
    val page: Int,
    val perPage: Int,
    val results: List<SearchItem>,
    val totalPages: Int,
    val totalResults: Int
)
