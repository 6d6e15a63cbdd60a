/*
 * Shows an HTML fragment from the launching intent in a WebView under a toolbar titled from the
 * intent's "title" extra. initView wraps the fragment in a minimal page and loads it with network
 * images blocked. Once loading finishes, the client below unblocks images and runs a script that
 * fits them to the page width.
 */
package com.mitanix.dx.view.cart

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.gyf.barlibrary.ImmersionBar
import kotlinx.android.synthetic.main.activity_html.*

class DetailHtmlActivity : BaseActivity(){
    override fun getLayoutId(): Int { return R.layout.activity_html}

    override fun initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        ImmersionBar.setTitleBar(this, toolbar)
        toolbar.title = intent.extras?.getString("title") ?: ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Images are blocked until the page has finished loading
        agentWeb.settings.blockNetworkImage = true
        agentWeb.settings.javaScriptEnabled = true

        // Set before loading so that onPageFinished fires for this page.
        agentWeb.webViewClient = webViewClient
        var head ="""<!DOCTYPE2 html>
<html>
<head>
<meta charset="utf-8">
<meta content="width=device-width, initial-scale=1.0,${"\u00a0"}maximum-scale=1.0, user-scalable=0;" name="viewport" />
</head>
<body>"""
        var end ="</body>\n</html>"
        // A missing "html" extra leaves an empty body, not a crash.
        var sb = head +(intent.extras?.getString("html")?:"") +end
        agentWeb.loadDataWithBaseURL(null,
            sb,
            "text/html", "utf-8", null)
    }

    override fun onPause() {
        agentWeb.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb.onResume()
        super.onResume()
    }
    // Built when the activity is constructed, so it already exists when initView assigns it.
    private val webViewClient = object : WebViewClient(){

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                agentWeb.settings.blockNetworkImage=false
                if (!agentWeb.settings.loadsImagesAutomatically) {
                    agentWeb.settings.loadsImagesAutomatically = true
                }
                // Scale images down to the page width
                val js =
                    "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  }})()"
                // This only runs because JavaScript was enabled in initView.
                view.loadUrl(js)
            }
        // Returning true keeps the WebView on the fragment when a link inside it is tapped.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return true
        }

    }

}
