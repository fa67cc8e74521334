/*
 * Shows a static text screen whose body comes from the about_us_body string resource, and the back
 * button closes the activity.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

class HowToPlayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_play)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvHowToPlay).text = getString(R.string.about_us_body)
    }
}
