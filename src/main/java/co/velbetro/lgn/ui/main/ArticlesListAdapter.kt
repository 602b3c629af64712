/*
 * Feeds a RecyclerView with one mixed list: an optional row of popular articles, then either an
 * events row or a plain title row, then one row per article with native ads placed among them. The
 * three lists are held separately. getItemViewType and toArticlePosition use the same header count
 * (one or two rows) to map an adapter position to a row type and to an index into listArticle. Ads
 * given to insertAdsInMenuItems are kept in mNativeAds and spliced again into each new article
 * list that setLists receives. Clicks on article cards and popular items go to the callback passed
 * to the constructor.
 */
package co.velbetro.lgn.ui.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.http.model.request.EventsResponse
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.ui.events.EventsActivity
import co.velbetro.lgn.utils.getFormattedApp
import co.velbetro.lgn.utils.getLayoutView
import co.velbetro.lgn.utils.setVisibilityBool

import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * The callback may be null, in which case clicks on articles and popular items do nothing.
 */
class ArticlesListAdapter(private var callBack: ((ArticleResult) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object{
        /**
         * These values are returned by getItemViewType and mapped back to holders in
         * onCreateViewHolder, which throws IllegalStateException on any other value.
         */
        const val TYPE_TITLE = 0
        const val TYPE_POPULAR = 1
        const val TYPE_EVENT = 2
        const val TYPE_ARTICLE = 3
        const val TYPE_UNIFIED_NATIVE_AD_VIEW = 4

        /**
         * Text of the title row that takes the place of the events row when there are no events.
         */
        const val TITLE_NEWS_ROW = "Latest News"
    }

    private var listPopular: List<ArticleResult> = mutableListOf()
    private var listEvent: List<EventsResponse.Event> = mutableListOf()
    /**
     * Typed as Any because, after insertAdsInMenuItems, it holds ArticleResult and UnifiedNativeAd
     * items mixed in the order they are shown.
     */
    private var listArticle: List<Any> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType){
            TYPE_TITLE -> TitleViewHolder(parent)
            TYPE_POPULAR -> PopularNewsViewHolder(parent)
            TYPE_EVENT -> EventViewHolder(parent)
            TYPE_ARTICLE -> NewsViewHolder(parent)
            TYPE_UNIFIED_NATIVE_AD_VIEW ->UnifiedNativeAdViewHolder(parent)
            else -> throw IllegalStateException("type viewholder non gestito")
        }
    }

    /**
     * Popular takes one row however many items it holds, and so does events, or the title row in
     * its place when there are no events. Articles take one row each, ads included.
     */
    override fun getItemCount(): Int {
        // With 3 popular items, no events and 5 articles this gives 1 + 1 + 5 = 7 rows.
        return (if(!listPopular.isNullOrEmpty()) 1 else 0) + 1 +
                (if(!listArticle.isNullOrEmpty()) listArticle.size else 0)
    }


    /*
    offset reale per gli articoli in base alla presenza di popolari e eventi
     */
    override fun getItemViewType(position: Int): Int {
        // CASE 0 -> truovo la lista popolari
        if(position == 0 && !listPopular.isNullOrEmpty()) return TYPE_POPULAR
        // CASE 1 -> trovo la lista eventi
         else if( position == (if(!listPopular.isNullOrEmpty()) 1 else 0) ){
            // This is the last header row: row 1 when popular items exist, otherwise row 0. Every
            // later position falls through to the article branch.
            return if(!listEvent.isNullOrEmpty()) TYPE_EVENT else TYPE_TITLE
        }
         // ENDCASE -> sono articoli (normali o adView)
        return if(listArticle[toArticlePosition(position)] is UnifiedNativeAd) TYPE_UNIFIED_NATIVE_AD_VIEW
        else TYPE_ARTICLE

    }

    /**
     * Dispatches on the holder's class rather than on position. Article and ad rows read the same
     * listArticle slot that getItemViewType checked, so each cast matches the holder chosen for
     * that slot.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is TitleViewHolder -> {
                holder.bind(TITLE_NEWS_ROW)
            }
            holder is PopularNewsViewHolder -> {
                holder.bind(listPopular)
            }
            holder is EventViewHolder -> {
                holder.bind(listEvent)
            }
            holder is NewsViewHolder -> {
                val item = listArticle[toArticlePosition(position)]
                holder.bind(position, item as ArticleResult)
            }
            holder is UnifiedNativeAdViewHolder -> {
                val item = listArticle[toArticlePosition(position)]
                populateNativeAdView(item as UnifiedNativeAd, holder.adView)
            }
        }
    }

    /*
    riallineo la posizione degli elementi a livello di articoli
     */
    private fun toArticlePosition(position: Int) : Int{
        // Subtracts the header rows: with popular items, position 2 maps to index 0; without them,
        // position 1 maps to index 0.
        return position - ((if(!listPopular.isNullOrEmpty()) 1 else 0) + 1)
    }


    /*
    setter che forza il notifyDataSetChange
     */
    fun setLists(listArticle: List<ArticleResult>, listPopular: List<ArticleResult>, listEvent: List<EventsResponse.Event>) {
        // The new articles must be assigned before the ad insertion, which splices the stored ads
        // into this list. That call does not notify, because notifyDataSetChanged runs once all
        // three lists are set.
        this.listArticle = listArticle
        insertAdsInMenuItems(mNativeAds, false)
        this.listPopular = listPopular
        this.listEvent = listEvent
        notifyDataSetChanged()
    }


    /**
     * Appends to a copy of the current list, ads included, and places no further ads among the new
     * articles.
     */
    fun addListArticle(listArticle: List<ArticleResult>) {
        val newList = this.listArticle.toMutableList()
        newList.addAll(listArticle)
        this.listArticle = newList
        notifyDataSetChanged()
    }



    //------ AdMob ------//

    private var mNativeAds: List<UnifiedNativeAd> = mutableListOf()

    /**
     * Does nothing when no ads are given or when listArticle already contains an ad, so a repeat
     * call keeps the ads already placed.
     */
    fun insertAdsInMenuItems(mNativeAds: List<UnifiedNativeAd>, notifyChange:Boolean) {
        if(mNativeAds.isNullOrEmpty() || haveAlreadyAds())
            return

        // Stored even if the insertion below fails, so a later setLists call can place them into a
        // new article list.
        this.mNativeAds = mNativeAds
        var offset = 2
        try {
            // Gap between ads, capped at 4. With 10 articles and 2 ads, min(10 / 2 + 1, 4) = 4, so
            // the ads land at indexes 2 and 6 of the growing list. With 0 articles, freq is 1.
            val freq = minOf(listArticle.size / mNativeAds.size + 1, 4)

            val newList = listArticle.toMutableList()

            // Each add shifts later items right, so every offset counts positions in the grown
            // list, earlier ads included. An offset past the end throws IndexOutOfBoundsException.
            mNativeAds.forEach {
                // alla posizione offset, spinge destra tutti gli elementi
                newList.add(offset, it)
                offset += freq
            }
            // Reached only when every ad fit, so listArticle gets all the ads or none. With fewer
            // than 2 articles the first add throws and the list stays as it was.
            listArticle = newList
        }catch (e:Exception){ /* lista troppo corta: nessun annuncio inserito */ }

        // setLists passes false because it notifies only after the popular and event lists are
        // set.
        if(notifyChange) notifyDataSetChanged()
    }

    /**
     * Scans the whole article list for any UnifiedNativeAd; an empty list counts as having none.
     */
    private fun haveAlreadyAds(): Boolean {
        return if (!listArticle.isNullOrEmpty()) {
            listArticle.find { it is UnifiedNativeAd } != null
        }else{
            false
        }
    }

    /**
     * Unlike setLists, this replaces the articles without inserting ads, so haveAlreadyAds is
     * false until insertAdsInMenuItems runs again.
     */
    fun setListArticles(listArticle: List<ArticleResult>) {
        this.listArticle = listArticle
        notifyDataSetChanged()
    }

    fun setListPopular(listPopular: List<ArticleResult>) {
        this.listPopular = listPopular
        notifyDataSetChanged()
    }

    fun setListEvent(listEvent: List<EventsResponse.Event>) {
        this.listEvent = listEvent
        notifyDataSetChanged()
    }


    //------------ ViewHolders ------------//

    inner class TitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(R.layout.row_title_home.getLayoutView(parent)){
        fun bind(item: String){
            val title = itemView.findViewById<TextView>(R.id.titleTextView)
            title.text = item
        }
    }

    /**
     * Shows at most the first two events in fixed rows; any later events are reachable only
     * through the see-all link.
     */
    inner class EventViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(R.layout.row_events.getLayoutView(parent)){

        fun bind(itemList: List<EventsResponse.Event>){
            val firstRow  = itemView.findViewById<View>(R.id.firstRow)
            val secondRow = itemView.findViewById<View>(R.id.secondRow)
            val seeAll    = itemView.findViewById<View>(R.id.seeAll)

            val firstEvent = itemList.getOrNull(0)
            val secondEvent = itemList.getOrNull(1)

            // If there are no events, the first row keeps whatever it showed before, but
            // getItemViewType uses this holder only when events exist.
            firstEvent?.let {
                setView(firstRow,it)
            }

            // With fewer than two events, the second row is hidden, and shown again once there are.
            if(secondEvent != null ) {
                secondRow.setVisibilityBool(true)
                setView(secondRow,secondEvent)
            } else
                secondRow.setVisibilityBool(false)

            // Opens EventsActivity from the clicked view's context; the listener is set again on
            // each bind.
            seeAll.setOnClickListener {
                it.context?.let {
                    val intent = Intent(it, EventsActivity::class.java)
                    it.startActivity(intent)
                }
            }
        }

        private fun setView(view: View, item: EventsResponse.Event){
            val title = view.findViewById<TextView>(R.id.title)
            val data = view.findViewById<TextView>(R.id.date)
            val numberTextView = view.findViewById<TextView>(R.id.numberTextView)

            title.text = item.title

            data.text = item.start.getFormattedApp()
            // Takes the characters at indexes 8 and 9 of the start string. A start shorter than 10
            // characters throws StringIndexOutOfBoundsException.
            numberTextView.text = item.start.substring(8,10)
        }
    }

    inner class PopularNewsViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(R.layout.row_list_popular.getLayoutView(parent)){

        fun bind(item: List<ArticleResult>){
            val list = itemView.findViewById<RecyclerView>(R.id.list)
            // Builds a new inner adapter on each bind and forwards item clicks to the outer
            // callback.
            list.adapter = PopularListAdapter(item){
                callBack?.invoke(it)
            }
            // Keeps the inner list from taking part in nested scrolling with its parent.
            list.isNestedScrollingEnabled = false
        }
    }


    inner class NewsViewHolder(parent: ViewGroup):
        RecyclerView.ViewHolder(R.layout.row_card_article.getLayoutView(parent)){

        fun bind(position: Int, item: ArticleResult){
            val banner      = itemView.findViewById<ImageView>(R.id.banner)
            val authorImage = itemView.findViewById<ImageView>(R.id.authorImage)
            val titleTextView   = itemView.findViewById<TextView>(R.id.title)
            val dataTextView    = itemView.findViewById<TextView>(R.id.date)
            val countWatch      = itemView.findViewById<TextView>(R.id.watchesCount)


            // popolo la view.
            titleTextView.text = item.title
            dataTextView.text = item.date.getFormattedApp()
            countWatch.text = item.views.toString()

            // Shows a color placeholder while loading and an error drawable if the banner fails to
            // load.
            Glide.with(banner)
                .load(item.image).placeholder(R.color.placeHolderImageView)
                .error(R.drawable.placeholder_error)
                .into(banner)

            Glide.with(authorImage)
                .load(item.author.photoUrl).placeholder(R.color.placeHolderImageView)
                .into(authorImage)


            // Set again on every bind, so a recycled card reports the item it now shows.
            itemView.setOnClickListener {
                callBack?.invoke(item)
            }
        }
    }


    /**
     * Fills the headline, body, call-to-action and icon views, then hands the ad to the view with
     * setNativeAd.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as TextView).text = nativeAd.callToAction

        // senza icona dell'annuncio si usa quella dell'app
        if (nativeAd.icon == null) {
            (adView.iconView as ImageView).setImageResource(R.mipmap.ic_launcher_round)
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            // Visibility is set only in this branch; the launcher-icon branch leaves it as it was.
            adView.iconView.visibility = View.VISIBLE
        }

        adView.setNativeAd(nativeAd)
    }

}
