/*
 * Shows search results in a recycler list of one row type. setList swaps in a whole new list and
 * redraws every row, and each holder fills a title, a Glide-loaded thumbnail and a formatted start
 * value from one SearchItem. A tap on a row hands that row's item to the callback given at
 * construction.
 */
package co.velbetro.lgn.ui.search

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.http.model.response.SearchItem
import co.velbetro.lgn.utils.getFormattedApp
import co.velbetro.lgn.utils.getLayoutView

import com.bumptech.glide.Glide

class SearchAdapter(private var callBack: (SearchItem) -> (Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list: List<SearchItem> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SearchItemViewHolder(parent)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only SearchItemViewHolder is ever created, so any other holder type is left unbound.
        when (holder) {
            is SearchItemViewHolder -> holder.bind(position, list[position])
        }
    }

    fun setList(list: List<SearchItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class SearchItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(getLayoutView(R.layout.row_search, parent)) {

        fun bind(position: Int, item: SearchItem) {

            // Views are looked up again on every bind rather than kept in the holder.
            val externalThumbnail: ImageView = itemView.findViewById(R.id.externalThumbnail)
            val title: TextView = itemView.findViewById(R.id.titleTextView)
            val description: TextView = itemView.findViewById(R.id.dataTextView)

            title.text = item.title
            Glide.with(externalThumbnail).load(item.authorPhotoThumbnail)
                .placeholder(R.color.placeHolderImageView).into(externalThumbnail)
            description.text = getFormattedApp(item.started)

            // The item is read from the adapter's current list when the tap happens, not captured
            // from the item passed to bind.
            itemView.setOnClickListener { callBack(list[position]) }
        }
    }
}
