package co.velbetro.lgn.http.model.response

import co.velbetro.lgn.ui.detailArticle.DetailArticle

/**
 * Backticks are needed because class is a Kotlin keyword; tags entries may be null.
 */
data class SearchItem(
    val author: String,
    val authorPhoto: String,
    val authorPhotoThumbnail: String,
    val authorUrl: String,
    val `class`: String,
    val comments: Int,
    val container: String,
    val containerUrl: String,
    val content: String,
    val itemClass: String,
    val itemId: Int,
    val itemUrl: String,
    val objectId: Int,
    val objectUrl: String,
    val reputation: Int,
    val reviews: Int,
    val started: String,
    val tags: List<Any?>,
    val title: String,
    val updated: String
) {
    /**
     * Only the hit's title, author, photos, start date, content and itemUrl reach the article;
     * content fills two arguments. A hit has no author title or view count: the title is left
     * null and views is a fixed 100.
     */
    fun getDetailArticle(): DetailArticle {
        return DetailArticle(
            title,
            author,
            null,
            authorPhoto,
            100,
            started,
            content,
            content,
            itemUrl,
            authorPhotoThumbnail
        )
    }
}
