/*
 * Shows the phone, WhatsApp and email contact values held in Config and lets the user open each
 * one in a matching app. The fields are filled from Config right away. If any value is blank, a
 * remote config fetch starts and refills the fields when it reports success. The call and email
 * cards build tel: and mailto: URIs, and the WhatsApp card goes through WhatsAppHelper; a toast
 * appears when no app can handle the action.
 */
package com.tormeno.starkalyanonline

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.card.MaterialCardView

class ContactActivity : BaseActivity() {
    private lateinit var tvPhone: TextView
    private lateinit var tvWhatsApp: TextView
    private lateinit var tvEmail: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        tvPhone = findViewById(R.id.tvPhone)
        tvWhatsApp = findViewById(R.id.tvWhatsApp)
        tvEmail = findViewById(R.id.tvEmail)
        populateFields()

        if (Config.PHONE.isBlank() || Config.EMAIL.isBlank() || Config.WHATSAPP.isBlank()) {
            Config.fetchRemoteConfig(this) { loaded ->
                if (loaded) {
                    // runOnUiThread posts the refresh to the main thread, where views must be
                    // updated.
                    runOnUiThread { populateFields() }
                }
            }
        }

        findViewById<MaterialCardView>(R.id.cardCall).setOnClickListener {
            // The click handlers read Config when tapped, so values loaded later by the fetch are
            // used.
            openUri("tel:" + Config.PHONE)
        }
        findViewById<MaterialCardView>(R.id.cardWhatsApp).setOnClickListener {
            if (!WhatsAppHelper.openChat(this, Config.WHATSAPP)) {
                Toast.makeText(this, "WhatsApp not available", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<MaterialCardView>(R.id.cardEmail).setOnClickListener {
            openUri("mailto:" + Config.EMAIL)
        }
    }

    private fun populateFields() {
        tvPhone.text = Config.PHONE.takeIf { it.isNotBlank() } ?: "N/A"
        tvWhatsApp.text = Config.WHATSAPP.takeIf { it.isNotBlank() } ?: "N/A"
        tvEmail.text = Config.EMAIL.takeIf { it.isNotBlank() } ?: "N/A"
    }

    private fun openUri(uri: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No suitable app found", Toast.LENGTH_SHORT).show()
        }
    }
}
