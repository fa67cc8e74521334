package com.tormeno.starkalyanonline

import android.os.Bundle
import android.webkit.WebView
import com.google.android.material.appbar.MaterialToolbar

/**
 * Screen with a toolbar whose back arrow finishes the activity and a web view that shows the
 * privacy policy page shipped in the app's assets.
 */
class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        findViewById<MaterialToolbar>(R.id.toolbar_privacy).setNavigationOnClickListener { finish() }
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
    }
}
