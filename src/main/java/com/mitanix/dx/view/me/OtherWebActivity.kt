/*
 * Shows a web page from the "url" extra in an AgentWeb-managed NestedScrollWebView placed under
 * the toolbar. Network images are blocked while the page loads and unblocked once it finishes, and
 * the page title replaces the toolbar title. Links on shop.example whose last dash segment matches
 * Constant.intMatchStr open DetailActivity natively instead of loading in the web view. Back goes
 * through the web history first, and the web view's lifecycle follows the activity's.
 */
package com.mitanix.dx.view.me

import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.getAgentWeb
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.widget.NestedScrollWebView
import com.google.android.material.appbar.AppBarLayout
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.activity_web.*
import org.jetbrains.anko.startActivity

class OtherWebActivity : BaseActivity() {
    private val mWebView: NestedScrollWebView by lazy { NestedScrollWebView(this) }
    private var agentWeb: AgentWeb? = null
    /**
     * Set from the extras in initView, and it must be set before initWebView reads it.
     */
    private lateinit var url: String

    private val webViewClient = object : WebViewClient() {
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val urlStr = request.url.toString()
            return shouldOverrideUrlLoading(view, urlStr)
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Undoes the image blocking set in initWebView, so text shows first and images load
            // after the page finishes.
            view.settings.blockNetworkImage = false
            if (!view.settings.loadsImagesAutomatically) {
                view.settings.loadsImagesAutomatically = true
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Product links end in "-<spu>" before the query; open them natively
            if (url.contains("shop.example")) {
                val intStr = url.split("?")[0].split("-").last()
                if (Constant.intMatchStr.matches(intStr)) {
                    startActivity<DetailActivity>("spu" to intStr.toInt())
                    return true
                }
            }
            return false
        }
    }
    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {}
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Replaces the loading placeholder set in initView with the page's own title.
            tv_title.text = title
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView() {
        initToolbar(toolbar, true, "")
        tv_title.text = getString(R.string.loading)
        tv_title.visibility = View.VISIBLE
        tv_title.postDelayed({
            tv_title.isSelected = true
        }, 2000)
        intent.extras?.let {
            url = it.getString("url", "")
        }
        initWebView()
    }

    override fun onBackPressed() {
        // back() is false when the web view has no history left, and only then does the activity
        // close.
        if (agentWeb?.back() == false){
            val form = intent.extras?.getString("form") ?: ""
            // When the activity was opened from the splash screen, MainActivity is started before
            // it finishes, so backing out lands there.
            if (form.contains("SplashActivity")){
                startActivity<MainActivity>()
            }
            super.onBackPressed()
        }
    }

    private fun initWebView() {
        val lp = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.MATCH_PARENT
        )
        // ScrollingViewBehavior lays the web view out below the AppBarLayout in cl_main and lets
        // its scrolling drive the app bar.
        lp.behavior = AppBarLayout.ScrollingViewBehavior()
        agentWeb = getAgentWeb(url,
            this,
            cl_main,
            lp,
            mWebView,
            webChromeClient,
            webViewClient
        )
        agentWeb?.webCreator?.webView?.let {
            it.settings.apply {
                domStorageEnabled = true
                blockNetworkImage = true//默认阻塞图片
                useWideViewPort = true
                loadWithOverviewMode = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
        }
    }

    override fun onResume() {
        // The pause, resume and destroy events are forwarded to AgentWeb, so the web view is
        // paused, resumed and destroyed with the activity.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun initData() {
    }
}
