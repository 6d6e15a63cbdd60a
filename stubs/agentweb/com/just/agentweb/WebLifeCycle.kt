// Replacement for AgentWeb WebLifeCycle: passes the activity lifecycle on to the WebView, written from the app's calls.
package com.just.agentweb

import android.view.ViewGroup
import android.webkit.WebView

class WebLifeCycle internal constructor(private val webView: WebView) {
    fun onResume() = webView.onResume()

    fun onPause() = webView.onPause()

    fun onDestroy() {
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
