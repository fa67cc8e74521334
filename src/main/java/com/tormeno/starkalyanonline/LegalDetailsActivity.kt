/*
 * Shows a static text screen whose body comes from the legal_details_body string resource, and the
 * back button closes the activity.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

class LegalDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_details)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvLegalDetails).text = getString(R.string.legal_details_body)
    }
}
