/*
 * Shows a web page in a toolbar screen. initComponent titles the toolbar from the "title" extra
 * and sets up the WebView. initData then loads the "url" extra, so the view is ready before the
 * load starts.
 */
package com.dratelin.parking.component.activity.common

import android.os.Bundle
import android.webkit.WebViewClient
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import kotlinx.android.synthetic.main.activity_common_web_view.*

//网页页面
class WebViewActivity : AbstractMaterialActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_common_web_view
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle(intent.getStringExtra("title") ?: "")

        // Turned on before anything loads, so scripts run on the first page too.
        webView.settings.javaScriptEnabled = true
        // Links open in this page instead of an outside browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData(savedInstanceState: Bundle?) {
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
