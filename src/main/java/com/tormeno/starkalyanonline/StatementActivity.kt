/*
 * Shows the signed-in user's transaction history as a list of rows built from a server reply.
 * onCreate wires the toolbar, the back button and the views, then starts a single load.
 * fetchAllTransactions reads the stored token and posts an authorized request. The reply goes
 * either to renderTransactions, which inflates one row per entry, or to showNoData. Every outcome
 * hides the progress bar again.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.appbar.MaterialToolbar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class StatementActivity : BaseActivity() {

    private lateinit var containerTransactions: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var backButton: ImageView

    companion object {
        private const val BASE_URL = "https://api.example/api/"
        private const val TRANSACTIONS_API = "transactions"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement)

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar_deposit))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        backButton = findViewById(R.id.backButton)
        backButton.setOnClickListener { finish() }

        containerTransactions = findViewById(R.id.container_transactions)
        progressBar = findViewById(R.id.progress_loading)

        fetchAllTransactions()
    }

    private fun fetchAllTransactions() {
        progressBar.visibility = View.VISIBLE
        // Clearing first lets a repeated load replace the rows instead of adding to them, since
        // both renderTransactions and showNoData only append views.
        containerTransactions.removeAllViews()
        val sp = getSharedPreferences("StarKalyanPrefs", Context.MODE_PRIVATE)
        val token = sp.getString("token", null)
        // The request cannot be authorized without a stored token, so the screen closes instead of
        // loading.
        if (token.isNullOrEmpty()) { finish(); return }
        val url = BASE_URL + TRANSACTIONS_API
        // The anonymous subclass adds the bearer header and sends no body. The error listener
        // takes the same placeholder-and-hide path as a failed parse.
        val req = object : StringRequest(Request.Method.POST, url,
            Response.Listener { resp ->
                try {
                    // A malformed body, or an exception thrown while rendering, lands in the
                    // catch. Any rows already added stay, and the placeholder is appended after
                    // them.
                    val root = JSONObject(resp)
                    val arr = root.optJSONArray("transactions")
                    // optJSONArray returns null when the key is missing or is not an array, so
                    // those cases and an empty array all show the placeholder.
                    if (arr == null || arr.length() == 0) showNoData() else renderTransactions(arr)
                } catch (e: Exception) { e.printStackTrace(); showNoData() } finally { progressBar.visibility = View.GONE }
            },
            Response.ErrorListener { e -> e.printStackTrace(); showNoData(); progressBar.visibility = View.GONE }
        ) { override fun getHeaders() = hashMapOf("Authorization" to "Bearer $token"); override fun getBody(): ByteArray? = null }
        AppRequestQueue.of(this).add(req)
    }

    private fun renderTransactions(arr: JSONArray) {
        val inflater = layoutInflater
        // The parsers are tried in order: timestamps with milliseconds, then without, then
        // space-separated. The 'Z' is a quoted literal and is not read as a zone, so each parser
        // is set to UTC to read the value as a UTC instant.
        val parsers = listOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        ).apply { forEach { it.timeZone = TimeZone.getTimeZone("UTC") } }
        // Output uses the device locale and default time zone, with a 12-hour clock and an AM/PM
        // marker.
        val display = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())

        for (i in 0 until arr.length()) {
            val item = arr.getJSONObject(i)
            val v = inflater.inflate(R.layout.item_transaction, containerTransactions, false)
            val tvDate = v.findViewById<TextView>(R.id.tv_txn_date)
            val tvDesc = v.findViewById<TextView>(R.id.tv_txn_desc)
            val tvAmount = v.findViewById<TextView>(R.id.tv_txn_amount)

            val dateStr = item.optString("created_at", "")
            var parsed: Date? = null
            // runCatching swallows each ParseException, and the first parser that yields a date
            // wins.
            for (p in parsers) { parsed = runCatching { p.parse(dateStr) }.getOrNull(); if (parsed != null) break }
            // A missing or unparseable timestamp falls back to the current time instead of leaving
            // the row blank.
            val dateObj = parsed ?: Date()

            tvDate.text = "Date: " + display.format(dateObj)
            tvDesc.text = "Description: " + item.optString("description", "")

            val amountRaw = item.optString("amount", "0")
            // The fraction is dropped, not rounded: "150.75" shows as "150", and a value with no
            // dot is shown unchanged.
            val amount = amountRaw.split(".").firstOrNull() ?: amountRaw
            tvAmount.text = "Amount: " + amount + " Points"

            // Only "add", in any letter case, gets the success colour. Every other type, including
            // an empty one, gets the error colour.
            val type = item.optString("type", "").lowercase(Locale.getDefault())
            tvAmount.setTextColor(if (type == "add") getColor(R.color.successColor) else getColor(R.color.errorColor))

            containerTransactions.addView(v)
        }
    }

    /**
     * Appends a centred grey message to the container. Both the success path and the failure path
     * call it.
     */
    private fun showNoData() {
        val tv = TextView(this)
        tv.text = "No transactions found"
        tv.textSize = 16f
        tv.setTextColor(getColor(R.color.greyText))
        tv.setPadding(0, 50, 0, 0)
        tv.textAlignment = View.TEXT_ALIGNMENT_CENTER
        containerTransactions.addView(tv)
    }
}
