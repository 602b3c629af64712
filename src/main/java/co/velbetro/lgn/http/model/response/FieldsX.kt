package co.velbetro.lgn.http.model.response

/**
 * Both may be null. getDetailArticle maps field_4 to article and field_14 to classicsNote.
 */
data class FieldsX(
    val field_4: String?,
    val field_14: String?
)
