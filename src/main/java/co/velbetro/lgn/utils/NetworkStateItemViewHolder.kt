package co.velbetro.lgn.utils

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R

/**
 * The row of a list that failed to load, with a button that calls retry.
 */
class NetworkStateItemViewHolder(view: View, retry: () -> Unit) : RecyclerView.ViewHolder(view) {

    init {
        view.findViewById<View>(R.id.retry).setOnClickListener { retry() }
    }

    companion object {
        fun create(parent: ViewGroup, retry: () -> Unit) =
            NetworkStateItemViewHolder(R.layout.row_network_state.getLayoutView(parent), retry)
    }
}
