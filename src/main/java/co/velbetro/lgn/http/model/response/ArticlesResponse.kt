/*
 * Holds one page of ArticleResult items along with its paging and total counts.
 */
package co.velbetro.lgn.http.model.response

data class ArticlesResponse(
    val page: Int,
    val perPage: Int,
    val results: List<ArticleResult>,
    val totalPages: Int,
    val totalResults: Int
)
