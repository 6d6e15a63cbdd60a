// Replacement for AgentWeb DefaultWebClient: wraps the app's WebViewClient with the indicator, error view and other-app links, written from the app's calls.
package com.just.agentweb

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class DefaultWebClient internal constructor(
    private val activity: Activity,
    private val delegate: WebViewClient,
    private val openOtherPageWays: OpenOtherPageWays?,
    private val frame: FrameLayout,
    private val errorLayout: Int,
    private val errorClickId: Int,
    private val indicator: ProgressBar?
) : WebViewClient() {
    /** How links that no web page can show (tel:, intent:, market: …) are opened. */
    enum class OpenOtherPageWays { ASK }

    private var mainFrameError = false
    private var errorView: View? = null

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        delegate.shouldOverrideUrlLoading(view, request) || openOther(request.url.toString())

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        delegate.shouldOverrideUrlLoading(view, url) || openOther(url)

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        mainFrameError = false
        indicator?.visibility = View.VISIBLE
        delegate.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        indicator?.visibility = View.GONE
        if (mainFrameError) showError(view) else errorView?.visibility = View.GONE
        delegate.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) mainFrameError = true
        delegate.onReceivedError(view, request, error)
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        mainFrameError = true
        delegate.onReceivedError(view, errorCode, description, failingUrl)
    }

    private fun showError(webView: WebView) {
        if (errorLayout == 0) return
        val view = errorView ?: LayoutInflater.from(activity).inflate(errorLayout, frame, false).also {
            frame.addView(it)
            errorView = it
            val target = if (errorClickId == -1) it else it.findViewById(errorClickId) ?: it
            target.setOnClickListener { _ ->
                it.visibility = View.GONE
                webView.reload()
            }
        }
        view.visibility = View.VISIBLE
    }

    /** Links of a scheme no web page can show go to another app, after asking; true when taken here. */
    private fun openOther(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        // Any way that is set leads to asking, unlike AgentWeb, whose OpenOtherPageWays also has
        // ways that open the other app at once or refuse the link.
        if (openOtherPageWays == null || scheme in WEB_SCHEMES) return false
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            return false
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        AlertDialog.Builder(activity)
            .setMessage("Open this link in another app?")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        return true
    }

    companion object {
        private val WEB_SCHEMES = setOf("http", "https", "about", "data", "javascript", "file", "blob")
    }
}
