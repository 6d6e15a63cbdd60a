// Replacement for AgentWeb: puts a WebView with a load indicator into a parent and drives it, written from the app's calls.
package com.just.agentweb

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

class AgentWeb private constructor(builder: Builder) {
    val webCreator: WebCreator
    val webLifeCycle: WebLifeCycle

    init {
        val activity = builder.activity
        val webView = builder.webView ?: WebView(activity)
        // The frame holds the WebView, the load indicator and, after a main-frame error, the error view.
        val frame = FrameLayout(activity)
        frame.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        var indicator: ProgressBar? = null
        if (builder.indicator) {
            indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
                // This indicator only spins while a page loads and never shows how far the load
                // has got, unlike AgentWeb's default indicator, which follows the page's load
                // progress.
                isIndeterminate = true
                visibility = ProgressBar.GONE
            }
            val height = (3 * activity.resources.displayMetrics.density).toInt()
            frame.addView(indicator, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height))
        }
        val parent = builder.parent ?: throw IllegalStateException("setAgentWebParent was not called")
        val lp = builder.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parent.addView(frame, builder.index, lp)
        webView.settings.javaScriptEnabled = true
        builder.chromeClient?.let { webView.webChromeClient = it }
        webView.webViewClient = DefaultWebClient(activity, builder.viewClient ?: WebViewClient(), builder.openOtherPageWays,
            frame, builder.errorLayout, builder.errorClickId, indicator)
        webCreator = WebCreator(webView)
        webLifeCycle = WebLifeCycle(webView)
    }

    fun ready() = this

    fun go(url: String?): AgentWeb {
        if (!url.isNullOrEmpty()) webCreator.webView.loadUrl(url)
        return this
    }

    /** Steps back in the web history; false when there is none left. */
    fun back(): Boolean {
        val webView = webCreator.webView
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean = keyCode == KeyEvent.KEYCODE_BACK && back()

    class Builder internal constructor(internal val activity: Activity) {
        internal var parent: ViewGroup? = null
        internal var index = -1
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var indicator = false
        internal var webView: WebView? = null
        internal var chromeClient: WebChromeClient? = null
        internal var viewClient: WebViewClient? = null
        internal var errorLayout = 0
        internal var errorClickId = -1
        internal var openOtherPageWays: DefaultWebClient.OpenOtherPageWays? = null

        fun setAgentWebParent(parent: ViewGroup, index: Int, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.index = index
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { indicator = true }
        fun setWebView(webView: WebView?) = apply { this.webView = webView }
        fun setWebChromeClient(client: WebChromeClient?) = apply { chromeClient = client }
        fun setWebViewClient(client: WebViewClient?) = apply { viewClient = client }

        /** The layout shown over the page after a main-frame error; a click on [clickId] (-1: anywhere) reloads. */
        fun setMainFrameErrorView(@LayoutRes layoutId: Int, @IdRes clickId: Int) = apply {
            errorLayout = layoutId
            errorClickId = clickId
        }

        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays?) = apply { openOtherPageWays = ways }

        fun createAgentWeb() = AgentWeb(this)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
