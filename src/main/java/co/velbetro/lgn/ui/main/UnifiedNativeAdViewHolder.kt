/*
 * Builds a recycler row from the article ad card layout and, once at construction, tells the
 * native ad view which of its child views hold the media, headline, body, call to action, icon and
 * ad choices marker.
 */
package co.velbetro.lgn.ui.main

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.utils.getLayoutView

import com.google.android.gms.ads.formats.UnifiedNativeAdView

class UnifiedNativeAdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(getLayoutView(R.layout.row_card_article_ad, parent)) {

    /**
     * Taken from the row root; every asset lookup in the init block searches inside this view.
     */
    val adView : UnifiedNativeAdView = itemView.findViewById(R.id.adView)

    init {
        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.adChoicesView = adView.findViewById(R.id.adChoicesView)
    }

}
