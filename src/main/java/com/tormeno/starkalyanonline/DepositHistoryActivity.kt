/*
 * Shows the signed-in user's deposits. onCreate wires the list to an adapter over a shared mutable
 * list and then starts a fetch using the stored token. If no token is stored, the user is sent to
 * login and this screen closes. The response's "data" array is filtered to pending and confirmed
 * entries, copied into the list, and the adapter is told to redraw. A text view reports an empty
 * result or a failed request.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Screen listing the logged-in user's deposits fetched from /api/fundhistory.
 */
class DepositHistoryActivity : BaseActivity() {

    private lateinit var rv: RecyclerView
    private lateinit var loader: ProgressBar
    private lateinit var tvEmpty: TextView
    private val items = mutableListOf<DepositDto>()
    /**
     * The adapter reads this same list instance, so every change to items must be followed by a
     * notify call, as parseResponse does.
     */
    private val adapter = DepositAdapter(items)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_history)

        rv       = findViewById(R.id.rvDeposits)
        loader   = findViewById(R.id.pbLoading)
        tvEmpty  = findViewById(R.id.tvEmpty)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        // Runs after the views and adapter are set up, because the callbacks touch loader, tvEmpty
        // and adapter.
        fetchHistory()
    }

    private fun fetchHistory() {
        val prefs = getSharedPreferences("StarKalyanPrefs", Context.MODE_PRIVATE)
        // getString is nullable in its signature, so the fallback lets the blank check also cover
        // a missing key.
        val token = prefs.getString("token", "") ?: ""
        if (token.isBlank()) {
            // finish() removes this screen, so Back from login does not return to it.
            startActivity(Intent(this, LoginActivity::class.java)); finish(); return
        }

        loader.visibility = View.VISIBLE
        val url = "https://backend.example/api/fundhistory"
        val req = object : StringRequest(Request.Method.GET, url,
            Response.Listener { raw ->
                loader.visibility = View.GONE
                // Volley delivers responses on the main thread, so views can be updated here.
                parseResponse(raw)
            },
            Response.ErrorListener {
                loader.visibility = View.GONE
                // The empty-state view is reused to show the failure message.
                tvEmpty.text       = "Failed to load history"
                tvEmpty.visibility = View.VISIBLE
            }) {
            // Sends the token captured when the request was built as a bearer header.
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("Authorization" to "Bearer $token")
        }
        AppRequestQueue.of(this).add(req)
    }

    private fun parseResponse(raw: String) {
        // Malformed JSON and a missing "data" key both give an empty array, which leads to the
        // empty message rather than a crash.
        val arr = try { JSONObject(raw).optJSONArray("data") ?: JSONArray() }
        catch (e: Exception) { JSONArray() }

        // Clearing first makes a repeat fetch replace the rows instead of appending to them.
        items.clear()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Lowercased with ROOT, so "Pending" or "CONFIRMED" still pass the filter and match
            // the adapter's lowercase status checks.
            val rawStatus = o.optString("status").lowercase(Locale.ROOT)
            // keep only pending and confirmed deposits
            if (rawStatus != "pending" && rawStatus != "confirmed") continue
            // Missing fields get the opt* defaults instead of throwing.
            items += DepositDto(
                id        = o.optInt("id"),
                amount    = o.optDouble("amount"),
                status    = rawStatus,
                appName   = o.optString("app_name"),
                createdAt = o.optString("created_at")
            )
        }
        // A full refresh, since the whole list was rebuilt.
        adapter.notifyDataSetChanged()
        tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
