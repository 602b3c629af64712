package co.velbetro.lgn.http.model.response

import co.velbetro.lgn.ui.detailArticle.DetailArticle

data class ArticleResult(
    val author: Author,
    val date: String,
    val fields: FieldsX?,
    val id: Int,
    val image: String?,
    val title: String,
    val url: String,
    val views: Int
) {
    /**
     * A null image becomes an empty string. A null fields leaves article and classicsNote null.
     * position may be null.
     */
    fun getDetailArticle() = DetailArticle(
        title = title,
        name = author.name,
        position = author.title,
        photoUrl = author.photoUrl,
        views = views,
        date = date,
        article = fields?.field_4,
        classicsNote = fields?.field_14,
        shareUrl = url,
        image = image ?: ""
    )
}
