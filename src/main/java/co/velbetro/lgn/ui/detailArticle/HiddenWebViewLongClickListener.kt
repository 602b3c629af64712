/*
 * Consumes every long press on its view by returning true.
 */
package co.velbetro.lgn.ui.detailArticle

import android.view.View

internal object HiddenWebViewLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
