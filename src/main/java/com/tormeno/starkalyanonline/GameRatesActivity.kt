/*
 * Shows a list of game rates loaded from a remote API, with pull-to-refresh to reload it.
 * fetchRates clears the list, shows the spinner and queues a GET through AppRequestQueue. The
 * success listener parses the JSON and adds one row per entry through addRateRow, and failures go
 * to showError. Both listeners hide the spinner and stop the refresh indicator, so every finished
 * request, good or bad, leaves the screen idle.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

class GameRatesActivity : BaseActivity() {

    private lateinit var backButton: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var container: LinearLayout
    private lateinit var tvError: TextView

    companion object {
        private const val BASE_URL = "https://rates-service.example/api/"
        private const val GET_RATES_API = "getrates"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_rates)

        // Bind views
        swipeRefresh = findViewById(R.id.swipe_refresh)
        progressBar = findViewById(R.id.progress_loading)
        container = findViewById(R.id.layout_rates_container)
        tvError = findViewById(R.id.tv_error)
        backButton = findViewById(R.id.backButton)

        // Back button click
        backButton.setOnClickListener { finish() }

        swipeRefresh.setOnRefreshListener { fetchRates() }
        // Loads once when the screen opens. Later loads come only from the swipe gesture.
        fetchRates()
    }

    private fun fetchRates() {
        progressBar.visibility = View.VISIBLE
        tvError.visibility = View.GONE
        // Rows from the previous load are removed first, so a refresh doesn't append duplicates.
        container.removeAllViews()

        val url = BASE_URL + GET_RATES_API
        val request = StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // A missing or false success flag is thrown so it reaches the same catch and
                    // error text as malformed JSON.
                    if (!obj.optBoolean("success", false)) {
                        throw IllegalStateException("API returned success=false")
                    }
                    // getJSONArray throws when data is absent or not an array, which also ends in
                    // the parse error.
                    val arr = obj.getJSONArray("data")
                    if (arr.length() == 0) {
                        showError("No rates available")
                    } else {
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            // Underscores become spaces, so full_name shows as "full name".
                            // Missing fields fall back to an empty name and amounts of 0.
                            val name = o.optString("name", "").replace("_", " ")
                            val base = o.optString("base", "0")
                            val rate = o.optString("rate", "0")
                            addRateRow(name, base, rate)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("GameRates", "Failed to parse rates", e)
                    showError("Failed to parse rates")
                } finally {
                    progressBar.visibility = View.GONE
                    swipeRefresh.isRefreshing = false
                }
            },
            Response.ErrorListener { e ->
                Log.e("GameRates", "Volley error: ${e.message}")
                showError("Network error loading rates")
                progressBar.visibility = View.GONE
                swipeRefresh.isRefreshing = false
            })
        AppRequestQueue.of(this).add(request)
    }

    private fun addRateRow(name: String, base: String, rate: String) {
        // Passing container with attachToRoot false gives the row LinearLayout params without
        // attaching it yet; the cast below depends on this.
        val row = layoutInflater.inflate(R.layout.item_game_rate_row, container, false)

        val tvName = row.findViewById<TextView>(R.id.tv_rate_name)
        val tvBase = row.findViewById<TextView>(R.id.tv_rate_base)
        val tvDash = row.findViewById<TextView>(R.id.tv_rate_dash)
        val tvRate = row.findViewById<TextView>(R.id.tv_rate_value)

        tvName.text = name
        // Amounts are shown as received: base 10 and rate 95 render as "Rs 10 - Rs 95".
        tvBase.text = "Rs $base"
        tvDash.text = "-"
        tvRate.text = "Rs $rate"

        // 🔧 Ensure each row fits whole width
        val lp = row.layoutParams as LinearLayout.LayoutParams
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        row.layoutParams = lp

        container.addView(row)
    }

    private fun showError(message: String) {
        // The message replaces any earlier one and stays visible until the next fetchRates hides
        // it.
        tvError.text = message
        tvError.visibility = View.VISIBLE
    }
}
