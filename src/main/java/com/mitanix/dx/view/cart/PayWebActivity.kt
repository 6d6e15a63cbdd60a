/*
 * Hosts a payment page in an AgentWeb-managed WebView and turns navigation to marker URLs into
 * native actions: recording a successful payment, logging a purchase analytics event, or opening
 * the order list, home or product detail screens. initData reads the "url" extra, and initView
 * sets up the toolbar and then calls initWebView, which loads that url. The success flag set by
 * the WebView client is read in onDestroy, which emails the customer id, the payment outcome, the
 * app version and the visited URL history through App.sendEmail. The pause, resume and destroy
 * callbacks are forwarded to AgentWeb's web lifecycle.
 */
package com.mitanix.dx.view.cart

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.mitanix.dx.R
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseActivity
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.getAgentWeb
import com.mitanix.dx.other.getVersionName
import com.mitanix.dx.other.toJsonString
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.me.order.OrderActivity
import com.mitanix.dx.view.widget.NestedScrollWebView
import com.google.android.material.appbar.AppBarLayout
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.activity_web.*
import org.jetbrains.anko.startActivity

class PayWebActivity : BaseActivity() {
    private var agentWeb: AgentWeb? = null
    /**
     * Set only from the "url" extra in initData; if the activity starts without extras it stays
     * unassigned and is then read in initWebView and onDestroy.
     */
    private lateinit var url: String
    /**
     * Backed by the "customer_id" preference with an empty default; it is read only to build the
     * report subject in onDestroy.
     */
    private var customerId: String by Preference("customer_id", "")
    /**
     * The same instance is handed to getAgentWeb and later read in onDestroy, so the history
     * copied there is this page's history.
     */
    private val mWebView: NestedScrollWebView by lazy { NestedScrollWebView(this) }

    private val webViewClient = object : WebViewClient() {

        // Returning true stops the WebView from loading the URL and returning false lets it load.
        // Markers are checked in order and the first match wins, so a URL containing both
        // "pay_success" and "app_home" only marks success. A URL containing "pay_error" is
        // consumed without loading.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when {
                url.contains("pay_error") -> {
                }

                url.contains("pay_success") -> {
                    success = true
                    fireBaseAnalytics.logEvent("ecommerce_purchase", Bundle())
                }
                url.contains("app_order_list") -> {
                    // The order list is opened with index 0 and this page is closed, which also
                    // triggers the report in onDestroy.
                    startActivity<OrderActivity>("index" to 0)
                    finish()
                }
                url.contains("app_home") -> {
                    startActivity<MainActivity>()
                    finish()
                } //回到首页

                url.contains("app_product") -> {
                    // Takes the third underscore-separated piece; for example
                    // ".../app_product_123" splits into ".../app", "product" and "123", giving
                    // "123".
                    val lastId = url.split("_")[2]
                    // Only a piece that matches Constant.intMatchStr is converted with toInt and
                    // opens DetailActivity. This page stays open underneath, unlike the order and
                    // home branches.
                    if (lastId.matches(Constant.intMatchStr)) { //商品详情
                        startActivity<DetailActivity>("spu" to lastId.toInt())
                        return true
                    } else { //web浏览
                        return false
                    }
                }
                else -> return false
            }
            return true
        }


        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Newer platforms call this overload, so both paths share the marker handling above.
            return shouldOverrideUrlLoading(view, request.url.toString())
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Images are blocked in initWebView and unblocked here once the page has finished
            // loading.
            view.settings.blockNetworkImage = false
            if (!view.settings.loadsImagesAutomatically) {
                view.settings.loadsImagesAutomatically = true
            }
        }
    }

    /**
     * Set only by the pay_success branch and never reset, so any success during the page's life is
     * reported as a success in onDestroy.
     */
    private var success = false

    private val webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Replaces the loading text set in initView with the page's own title.
            tv_title.text = title
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {}
    }

    private fun initWebView() {
        val layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Lets the web view lay out under the app bar inside cl_main and scroll together with it.
        layoutParams.behavior = AppBarLayout.ScrollingViewBehavior()
        agentWeb = getAgentWeb(url, this, cl_main, layoutParams, mWebView, webChromeClient, webViewClient)
        agentWeb?.webCreator?.webView?.run {
            settings.domStorageEnabled = true
            settings.blockNetworkImage = true
            settings.useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
            settings.loadWithOverviewMode = true //和setUseWideViewPort(true)一起解决网页自适应问题
            settings.setSupportZoom(true) //是否支持缩放，默认为true。是下面那个的前提。
            settings.builtInZoomControls = true //是否使用内置的缩放机制
            settings.displayZoomControls = false //是否显示缩放按钮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed content setting exists only from Lollipop; compatibility mode lets a
                // secure page load some insecure content.
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }

    override fun initData() {
        intent.extras?.let {
            url = it.getString("url", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(toolbar, true, "")
        tv_title.text = getString(R.string.loading)
        tv_title.visibility = View.VISIBLE
        tv_title.postDelayed({ tv_title.isSelected = true }, 2000)
        initWebView()
    }

    override fun onBackPressed() {
        // back() is false when there is no page history left, and then the activity closes and
        // opens the order list. If agentWeb is null, the comparison is also false and the press
        // does nothing.
        if (agentWeb?.back() == false) {
            super.onBackPressed()
            startActivity<OrderActivity>("index" to 0)
        }
    }

    override fun onDestroy() {
        //页面历史记录
        val listUrl = ArrayList<String>()
        // The start url comes first, followed by every history entry in order; an entry without a
        // url is stored as an empty string.
        listUrl.add(url)

        val webBackForwardList = mWebView.copyBackForwardList()
        webBackForwardList?.let { list ->
            for (i in 0 until list.size) {
                listUrl.add(list.getItemAtIndex(i).url ?: "")
            }
        }
        // The label shows the payment as succeeded or failed, based only on the success flag.
        val state = if (success) "支付成功" else "支付失败"
        // Subject: customer id, outcome label and version name. Body: the URL list serialized with
        // toJsonString.
        App.sendEmail("$customerId $state ${getVersionName(App.context)}", listUrl.toJsonString())
        // The history has already been copied from mWebView before AgentWeb tears the web view
        // down here.
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When the web view does not consume the back key, the activity finishes before default
        // handling; other keys get default handling only.
        return if (agentWeb?.handleKeyEvent(keyCode, event) == true) {
            true
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) finish()
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        // Pauses the web content before the activity itself pauses; onResume resumes it in the
        // same way.
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }
}
