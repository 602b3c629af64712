package co.velbetro.lgn

/**
 * Style of the article page that DetailArticleActivity shows in its WebView; iframeContainer is
 * the class given to embedded posts.
 */
const val CSS_STRING = """
body { margin: 0; padding: 0 16px 16px; font-family: sans-serif; font-size: 16px; line-height: 1.5; color: #212121; }
img, video { max-width: 100%; height: auto; }
a { color: #B71C1C; }
iframe, .iframeContainer { width: 100%; min-height: 240px; border: 0; }
"""
