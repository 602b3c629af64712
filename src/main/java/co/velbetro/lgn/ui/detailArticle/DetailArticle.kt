/*
 * Serializable record of one article's details, so it can be passed inside an Intent or Bundle.
 */
package co.velbetro.lgn.ui.detailArticle

import java.io.Serializable

data class  DetailArticle(
    val title: String,
    val authorName: String,
    val authorTitle: String?,
    val authorPhotoUrl: String,
    val views: Int,
    val date: String,
    val field_4: String?,
    val field_14: String?,
    val url: String,
    val image: String
):Serializable
