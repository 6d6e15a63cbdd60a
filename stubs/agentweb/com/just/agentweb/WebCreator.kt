// Replacement for AgentWeb WebCreator: gives access to the WebView in use, written from the app's calls.
package com.just.agentweb

import android.webkit.WebView

class WebCreator internal constructor(val webView: WebView)
