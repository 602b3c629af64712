/*
 * Robolectric checks of DetailArticleActivity opened on article 4 from the local API server. setUp
 * fetches the article through HttpService, builds the activity from
 * DetailArticleActivity.newIntent and drains the main looper. The checks then read the shown
 * fields, the HTML in the main WebView, the URL in the hidden WebView and the native ad. They also
 * follow a tapped link through the confirmation dialog to the browser intent and press the share
 * and close buttons.
 */
package co.velbetro.lgn.ui.detailArticle

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import co.velbetro.lgn.CSS_STRING
import co.velbetro.lgn.R
import co.velbetro.lgn.http.HttpService
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.useLocalServer
import co.velbetro.lgn.waitUntil
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class DetailArticleActivityTest {
    private lateinit var article: ArticleResult
    private lateinit var activity: DetailArticleActivity

    @Before
    fun setUp() {
        useLocalServer()
        var result: ArticleResult? = null
        // HttpService posts its callbacks to the main looper, so the answer arrives only while
        // waitUntil idles that looper.
        HttpService.instance.getSingleNews(4, object : Callback<ArticleResult> {
            override fun onResponse(call: Call<ArticleResult>, response: Response<ArticleResult>) { result = response.body() }
            // On failure result stays null, so waitUntil times out after 10 seconds and setUp
            // fails.
            override fun onFailure(call: Call<ArticleResult>, t: Throwable) {}
        })
        waitUntil { result != null }
        article = result!!
        val intent = DetailArticleActivity.newIntent(RuntimeEnvironment.getApplication(), article.getDetailArticle())
        activity = Robolectric.buildActivity(DetailArticleActivity::class.java, intent).setup().get()
        // Runs what the activity posted to the main looper during setup, so each check sees the
        // finished views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * tapLink calls the WebViewClient's shouldOverrideUrlLoading with a hand-built main-frame GET
     * request, as a tapped link in the page would, and returns its answer.
     */
    private fun tapLink(url: String) = activity.findViewById<WebView>(R.id.webView).let {
        it.webViewClient.shouldOverrideUrlLoading(it, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun showsArticle() {
        // The literal title, author, date and view count are the values article 4 has on the local
        // server. The date appears formatted as day, short month name and year.
        assertEquals("Interview: the artists behind Hollow Meadows", text(R.id.textTitle))
        assertEquals(article.title, text(R.id.titleTextView))
        assertEquals("Juno Palecki", text(R.id.authorTextView))
        assertEquals("--", text(R.id.authorDescTextView))
        assertEquals("21 Feb 2021", text(R.id.dataTextView))
        assertEquals("2204", text(R.id.countWatch))
        // The HTML given to loadDataWithBaseURL must hold both the article body from
        // fields.field_4 and CSS_STRING.
        val page = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains(article.fields!!.field_4!!) && page.contains(CSS_STRING))
        assertEquals(article.url, shadowOf(activity.findViewById<WebView>(R.id.webViewHidden)).lastLoadedUrl)
        val ad = activity.findViewById<View>(R.id.roundFrameLayout)
        assertEquals(View.VISIBLE, ad.visibility)
        assertTrue(ad.findViewById<TextView>(R.id.ad_headline).text.isNotEmpty())
    }

    @Test
    fun linkAsksBeforeOpeningBrowser() {
        // A mailto link is taken over without a dialog, while an https link is taken over and
        // first asks in a MaterialDialog.
        assertTrue(tapLink("mailto:x"))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(tapLink("https://example.org/x"))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // The positive button starts an activity whose data is the tapped link, once the looper
        // has run.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse("https://example.org/x"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun shareAndClose() {
        // fabShare starts a chooser wrapping an intent whose EXTRA_TEXT is the article URL, and
        // fabClose finishes the activity.
        activity.findViewById<View>(R.id.fabShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(article.url, share.getStringExtra(Intent.EXTRA_TEXT))
        activity.findViewById<View>(R.id.fabClose).performClick()
        assertTrue(activity.isFinishing)
    }
}
