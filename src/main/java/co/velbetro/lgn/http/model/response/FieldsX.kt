package co.velbetro.lgn.http.model.response

/**
 * Both may be null. getDetailArticle passes both to DetailArticle under the same names.
 */
data class FieldsX(
    val field_4: String?,
    val field_14: String?
)
