package co.velbetro.lgn.http.model.response

/**
 * title may be null and reaches DetailArticle unchanged as authorTitle.
 */
data class Author(
    val name: String,
    val photoUrl: String,
    val title: String?
)
