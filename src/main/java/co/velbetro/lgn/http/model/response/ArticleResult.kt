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
     * A null image becomes an empty string. A null fields leaves field_4 and field_14 null.
     * authorTitle may be null.
     */
    fun getDetailArticle() = DetailArticle(
        title = title,
        authorName = author.name,
        authorTitle = author.title,
        authorPhotoUrl = author.photoUrl,
        views = views,
        date = date,
        field_4 = fields?.field_4,
        field_14 = fields?.field_14,
        url = url,
        image = image ?: ""
    )
}
