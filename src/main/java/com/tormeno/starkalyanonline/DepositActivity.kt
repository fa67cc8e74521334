/*
 * Lets a signed-in user ask for a deposit of at least the fixed minimum. The amount comes from a
 * preset button or from typing, and the confirm button checks it, reads the stored token and posts
 * the amount with the app name to the backend. The reply's message, or a fallback, is toasted and
 * the field is cleared. With no stored token the screen hands over to login and closes.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

/**
 * Sends a deposit request for the operator to confirm; no payment provider is involved, so the
 * request stays pending until then and shows in the deposit history.
 */
class DepositActivity : BaseActivity() {

    /**
     * The order must match the six button ids below, since button i shows and fills in the entry
     * at index i.
     */
    private val opts = listOf(100, 500, 1000, 2000, 5000, 10000)
    /**
     * Used both for the shown hint and for the check in attemptDeposit, so the two always agree.
     */
    private val min = 100
    private lateinit var etAmount: TextInputEditText
    private lateinit var tilAmount: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        etAmount = findViewById(R.id.et_amount)
        tilAmount = findViewById(R.id.text_input_layout_amount)

        // Button i shows and fills in opts[i].
        listOf(R.id.btn_amount_1, R.id.btn_amount_2, R.id.btn_amount_3,
            R.id.btn_amount_4, R.id.btn_amount_5, R.id.btn_amount_6)
            .forEachIndexed { i, id ->
                findViewById<MaterialButton>(id).apply {
                    text = opts[i].toString()
                    setOnClickListener { etAmount.setText(opts[i].toString()) }
                }
            }
        findViewById<TextView>(R.id.tv_min_deposit).text = "Minimum deposit: Rs $min"

        // WalletActivity passes the balance it last fetched; -1 marks a missing extra.
        intent.getIntExtra("points", -1).takeIf { it != -1 }?.let {
            findViewById<TextView>(R.id.tv_current_points).text = "Current Points: $it"
        }

        findViewById<MaterialButton>(R.id.btn_confirm_payment).setOnClickListener { attemptDeposit() }
        findViewById<MaterialButton>(R.id.btn_deposit_history).setOnClickListener {
            startActivity(Intent(this, DepositHistoryActivity::class.java))
        }
    }

    private fun attemptDeposit() {
        // Anything that is not a whole number, such as blank input or "1e3", becomes 0 and so
        // fails the minimum check; "250" passes.
        val amount = etAmount.text?.toString()?.trim()?.toIntOrNull() ?: 0
        if (amount < min) { tilAmount.error = "Minimum deposit is Rs $min"; return }
        tilAmount.error = null

        val token = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE).getString("token", null)
        if (token.isNullOrEmpty()) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }

        // Sent as form fields through getParams, which Volley encodes into the POST body.
        val params = hashMapOf("amount" to amount.toString(), "app_name" to getString(R.string.app_name))
        val req = object : StringRequest(
            Request.Method.POST,
            "https://backend.example/api/deposit-request",
            Response.Listener { resp ->
                val msg = runCatching { JSONObject(resp).optString("message", "Request sent") }.getOrDefault("Request sent")
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                // After success the field is cleared, so a second tap finds 0 and stops at the
                // minimum check instead of resending.
                etAmount.setText("")
            },
            Response.ErrorListener {
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getHeaders() = hashMapOf("Authorization" to "Bearer $token")
            override fun getParams() = params
        }
        AppRequestQueue.of(this).add(req)
    }
}
