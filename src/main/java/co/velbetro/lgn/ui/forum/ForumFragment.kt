/*
 * Forum tab fragment: it inflates a layout holding a WebView, turns on JavaScript and loads the
 * forum_url string resource.
 */
package co.velbetro.lgn.ui.forum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import co.velbetro.lgn.R
import co.velbetro.lgn.base.BaseFragment

/**
 * The forum tab: the site's forum in a WebView.
 */
class ForumFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.forum_fragment, container, false)
        view.findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to a browser.
            webViewClient = WebViewClient()
            loadUrl(getString(R.string.forum_url))
        }
        return view
    }
}
