/*
 * Shows one article passed in through the launching intent: banner and author images, title, date,
 * view count, and an HTML body rendered in a WebView. onCreate reads the article first, because
 * every later step uses it. It then links the collapsing app bar to fades and elevation, ties a
 * progress bar to the scroll position, and loads the article URL into a second, hidden WebView.
 * Links tapped in the body open in an external browser only after a confirmation dialog. Last, a
 * native ad is requested; when it arrives it fills the ad view, stays in currentNativeAd until it
 * is replaced or the activity is destroyed, and the banner slides in.
 */
package co.velbetro.lgn.ui.detailArticle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.core.widget.NestedScrollView

import co.velbetro.lgn.CSS_STRING
import co.velbetro.lgn.R
import co.velbetro.lgn.base.BaseActivity
import co.velbetro.lgn.utils.getFormattedApp
import co.velbetro.lgn.utils.openWebUrl

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.appbar.AppBarLayout

import kotlinx.android.synthetic.main.activity_detail_article.*

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DetailArticleActivity : BaseActivity() {

    /**
     * Holds the ad now shown, so that it can be destroyed when a new ad replaces it or in
     * onDestroy.
     */
    private var currentNativeAd: UnifiedNativeAd? = null
    /**
     * Set in onCreate from the intent extra; reading it before then throws.
     */
    lateinit var detailArticle : DetailArticle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_article)
        // Needs the extra that newIntent puts under the same key; if it is absent, the non-null
        // cast throws.
        detailArticle = intent.extras?.getSerializable("detailArticle") as DetailArticle

        Glide.with(imageBanner)
            .load(detailArticle.image)
            .placeholder(R.color.placeHolderImageView)
            .error(R.drawable.placeholder_error)
            .into(imageBanner)

        Glide.with(authorImage)
            .load(detailArticle.authorPhotoUrl)
            .placeholder(R.color.placeHolderImageView)
            .into(authorImage)

        authorTextView.text = detailArticle.authorName
        textTitle.text = detailArticle.title
        titleTextView.text = detailArticle.title

        dataTextView.text = getFormattedApp(detailArticle.date)
        // A null or blank author title shows as "--" instead of an empty line.
        authorDescTextView.text = if (detailArticle.authorTitle.isNullOrBlank()) "--" else detailArticle.authorTitle
        countWatch.text = "${detailArticle.views}"

        fabClose.setOnClickListener {
            finish()
        }

        fabShare.setOnClickListener {
            shareLink(detailArticle.url)
        }

        // Worked example with totalScrollRange 400 and offset -300: percentage is 1.5, so the
        // expanded title and view count are hidden, the collapsed title is at 0.5, the white image
        // is fully shown, and the author card is at 0.1.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val maxScrollSize = appBarLayout.totalScrollRange.toFloat()
            val percentageValue = maxScrollSize / 2
            val percentage = abs(verticalOffset) / percentageValue
            val toolbarAlpha = 1f - min(1f, max(0f, percentage))

            countWatch.alpha = toolbarAlpha
            textTitle.alpha = toolbarAlpha
            val collapsedTitleAlpha = min(1f, max(0f, percentage - 1f))
            titleTextView.alpha = collapsedTitleAlpha
            val whiteImageAlpha = min(1f, max(0f, percentage - 0.5f))
            imageWhite.alpha = whiteImageAlpha
            val authorImageAlpha = 1f - min(1f, max(0f, percentage - 0.6f))
            cardAuthorImage.alpha = authorImageAlpha
            linearTitle.alpha = authorImageAlpha

            // The FAB elevation stays at 16 until the offset passes 7/8 of the range, then falls
            // linearly to 0. With range 400 and offset -375, elevationPercentage is 7.5, which
            // gives an elevation of 8.
            val percentageForElevation = maxScrollSize / 8
            val elevationPercentage = abs(verticalOffset) / percentageForElevation
            val cardAuthorElevation = 16f - (min(1f, max(0f, elevationPercentage - 7)) * 16f)
            fabClose.compatElevation = cardAuthorElevation
            fabShare.compatElevation = cardAuthorElevation
        })

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                requestData: WebResourceRequest?
            ): Boolean {
                // A null request turns into the text "null", which fails the http check, so
                // nothing opens.
                val url = requestData?.url.toString().trim()
                if (!url.isBlank() && url.startsWith("http"))
                    MaterialDialog(this@DetailArticleActivity).run {
                        title(R.string.confirm)
                        cancelable(true)
                        message(R.string.want_open_browser)
                        positiveButton(android.R.string.ok) {
                            openWebUrl(this@DetailArticleActivity, url)
                        }
                        show()
                    }
                // Always returns true, so the WebView itself never navigates; a link leaves the
                // app only through the dialog's OK button.
                return true
            }
        }

        //WebView
        var htmlWebViewVideo =
            (detailArticle.field_4 ?: detailArticle.field_14)?.replace("data-embed-", "")?.replace(
                "?utm_source=ig_web_copy_link",
                """embed" class="iframeContainer" frameborder="0" scrolling="no" allowtransparency="true""""
            )
                ?.replace(
                    "https://fansite.example/index.php?app=core&amp;module=system&amp;controller=embed&amp;url=",
                    ""
                )
                ?.replace("data-src", "src")
                ?: ""
        // The body comes from field_4, or from field_14 if field_4 is null, or is empty if both
        // are null. The replacements drop "data-embed-" prefixes, turn data-src into src, remove a
        // fixed embed-wrapper URL prefix, and swap a tracking query for iframe attributes. The
        // result is then wrapped with CSS_STRING and a fixed, non-zoomable viewport.
        htmlWebViewVideo = """
                <html>
                    <head>
                    <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>
                    <style>
                        $CSS_STRING
                    </style>
                    </head>
                    <body>
                        $htmlWebViewVideo
                    </body>
                    </html>
            """.trimIndent()

        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.setSupportZoom(false)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        // An empty base URL is used, so relative links in the body have no page to resolve
        // against.
        webView.loadDataWithBaseURL("", htmlWebViewVideo, "text/html", "UTF-8", "")

        webView.setOnLongClickListener(WebViewLongClickListener)

        // The progress maximum is the content height minus the viewport height. For example, a
        // 3000px child in a 1000px view gives 2000. It is left unchanged when there is no child or
        // the content exactly fits.
        nestedScrollView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val maxScroll = nestedScrollView.getChildAt(0)?.let {
                it.measuredHeight - nestedScrollView.measuredHeight
            }
            if (maxScroll != null && maxScroll != 0) {
                progress.max = maxScroll
            }
        }

        // Because scrollY runs from 0 to the same maximum, the bar is full once the reader reaches
        // the bottom.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            progress.progress = scrollY
        })

        // Runs after the visible WebView is set up; it loads the full article page off screen.
        setHiddenWebView(detailArticle.url)

        refreshAd()
    }


    /**
     * JavaScript, images, pop-up windows and zoom are all disabled, and long presses are consumed
     * before the page loads.
     */
    private fun setHiddenWebView(url: String) {
        webViewHidden.settings.javaScriptEnabled = false
        webViewHidden.settings.javaScriptCanOpenWindowsAutomatically = false
        webViewHidden.settings.setSupportMultipleWindows(false)
        webViewHidden.settings.loadsImagesAutomatically = false
        webViewHidden.settings.setSupportZoom(false)
        webViewHidden.isVerticalScrollBarEnabled = false
        webViewHidden.isHorizontalScrollBarEnabled = false

        webViewHidden.setOnLongClickListener(HiddenWebViewLongClickListener)

        webViewHidden.loadUrl(url)
    }


    /**
     * Opens the system chooser with the article URL as plain text.
     */
    private fun shareLink(url: String) {
        ShareCompat.IntentBuilder.from(this).apply {
            setType("text/plain")
            setChooserTitle("Share URL")
            setText(url)
        }.startChooser()
    }

    private fun refreshAd() {
        // The ad unit ID comes from a string resource; only unified native ads are requested.
        val builder = AdLoader.Builder(this, getString(R.string.ad_id_native_pictures_only))

        // The ad view is filled before showBanner runs, so the banner never slides in empty.
        builder.forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
            val adView: UnifiedNativeAdView = findViewById(R.id.ad_view)
            populateUnifiedNativeAdView(unifiedNativeAd, adView)
            showBanner()
        }

        builder.withNativeAdOptions(
            NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                .build()
        )

        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }).build()

        // Loads asynchronously; a failure only reaches the empty listener, so the banner stays as
        // it was.
        adLoader.loadAd(AdRequest.Builder().build())

    }

    /**
     * Slides the banner up from one full height below its place over 400 ms, and fillAfter keeps
     * it in the end position. Its height is read when this runs; if that is 0, there is no visible
     * motion.
     */
    private fun showBanner() {
        roundFrameLayout.apply {
            val fromXDelta = 0.0f
            val toXDelta = 0.0f
            val fromYDelta = height.toFloat()
            val toYDelta = 0.0f
            val translateAnimation = TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta)
            translateAnimation.duration = 400
            translateAnimation.fillAfter = true
            startAnimation(translateAnimation)
            visibility = View.VISIBLE
        }
    }

    /**
     * Releases the last native ad before the activity goes away.
     */
    override fun onDestroy() {
        currentNativeAd?.destroy()
        super.onDestroy()
    }

    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        // You must call destroy on old ads when you are done with them,
        // otherwise you will have a memory leak.
        currentNativeAd?.destroy()
        // Keeping the new ad here lets the next call or onDestroy release it.
        currentNativeAd = nativeAd

        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline

        (adView.callToActionView as TextView).text = nativeAd.callToAction

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    companion object {

        /**
         * Puts the article under the same "detailArticle" key that onCreate reads with
         * getSerializable.
         */
        fun newIntent(context: Context, detailArticle: DetailArticle): Intent {
            val intent = Intent(context, DetailArticleActivity::class.java)
            intent.putExtra("detailArticle", detailArticle)
            return intent
        }
    }
}
