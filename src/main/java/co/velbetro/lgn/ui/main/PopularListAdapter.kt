/*
 * Shows popular articles as cards in a RecyclerView, each with title, formatted date, view count
 * and image, and reports a tapped article through the optional callback.
 */
package co.velbetro.lgn.ui.main

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.utils.getFormattedApp
import co.velbetro.lgn.utils.getLayoutView

import com.bumptech.glide.Glide

class PopularListAdapter(
    private var listPopular: List<ArticleResult>,
    private var callBack: ((ArticleResult) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only one view type exists, so every holder is a PopularNewsViewHolder.
        return PopularNewsViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listPopular.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PopularNewsViewHolder) {
            holder.bind(position, listPopular[position])
        }
    }


    /**
     * Inner so that bind can reach the adapter's list and callback.
     */
    inner class PopularNewsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        R.layout.row_card_popular.getLayoutView(
            parent
        )
    ) {
        fun bind(position: Int, item: ArticleResult) {
            itemView.run {
                // The child views are looked up on every bind rather than cached in the holder.
                val imageViewRow = findViewById<ImageView>(R.id.banner)
                val titleTextView = findViewById<TextView>(R.id.title)
                val dataTextView = findViewById<TextView>(R.id.date)
                val countWatch = findViewById<TextView>(R.id.views)
                titleTextView.text = item.title
                dataTextView.text = item.date.getFormattedApp()
                countWatch.text = item.views.toString()
                // Glide shows the placeholder color until the image has loaded.
                Glide.with(imageViewRow).load(item.image)
                    .placeholder(R.color.placeHolderImageView)
                    .into(imageViewRow)
                setOnClickListener {
                    // The position captured at bind time picks the item; a null callback makes the
                    // tap do nothing.
                    callBack?.invoke(listPopular[position])
                }
            }

        }
    }
}
