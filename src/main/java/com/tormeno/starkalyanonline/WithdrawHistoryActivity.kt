/*
 * Checks for a stored token, then fetches the user's withdraw requests with it as a bearer header
 * and lists them. The response handler refills the shared items list and tells the adapter, which
 * reads that same list for its count and rows. A spinner shows while the request runs, and an
 * empty or failure text replaces the list when there is nothing to show.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

/**
 * Screen listing the logged-in user's withdraw requests fetched from /api/withdrawhistory.
 */
class WithdrawHistoryActivity : BaseActivity() {

    private lateinit var loader: ProgressBar
    private lateinit var tvEmpty: TextView
    /**
     * Owned by the activity and read directly by WithdrawAdapter; it changes only in the response
     * handler, which Volley runs on the main thread.
     */
    private val items = mutableListOf<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_history)

        loader = findViewById(R.id.pbLoading)
        tvEmpty = findViewById(R.id.tvEmpty)
        findViewById<RecyclerView>(R.id.rvWithdraws).apply {
            layoutManager = LinearLayoutManager(this@WithdrawHistoryActivity)
            adapter = WithdrawAdapter()
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        fetchHistory()
    }

    private fun fetchHistory() {
        // A missing token and a blank one both send the user to login.
        val token = getSharedPreferences("StarKalyanPrefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
        if (token.isBlank()) {
            startActivity(Intent(this, LoginActivity::class.java)); finish(); return
        }

        loader.visibility = View.VISIBLE
        val req = object : StringRequest(Request.Method.GET, "https://backend.example/api/withdrawhistory",
            Response.Listener { raw ->
                loader.visibility = View.GONE
                // A body that is not JSON, or has no "data" array, is treated as an empty history
                // rather than an error.
                val arr = try { JSONObject(raw).optJSONArray("data") ?: JSONArray() }
                catch (e: Exception) { JSONArray() }
                // Cleared before refilling so the list always mirrors the latest reply.
                items.clear()
                for (i in 0 until arr.length()) items += arr.getJSONObject(i)
                // The adapter is looked up from the view again; notifyDataSetChanged rebinds every
                // row, since the whole list may differ.
                findViewById<RecyclerView>(R.id.rvWithdraws).adapter?.notifyDataSetChanged()
                tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            },
            Response.ErrorListener {
                loader.visibility = View.GONE
                tvEmpty.text = "Failed to load history"
                tvEmpty.visibility = View.VISIBLE
            }) {
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("Authorization" to "Bearer $token")
        }
        AppRequestQueue.of(this).add(req)
    }

    private inner class WithdrawAdapter : RecyclerView.Adapter<WithdrawAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvAmount: TextView = v.findViewById(R.id.tvAmount)
            val tvStatus: TextView = v.findViewById(R.id.tvStatus)
            val tvTo: TextView = v.findViewById(R.id.tvTo)
            val tvDate: TextView = v.findViewById(R.id.tvDate)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_withdraw, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, position: Int) {
            val o = items[position]
            h.tvAmount.text = "Rs ${o.optString("amount")}"
            // Capitalises only the first letter, so "pending" shows as "Pending"; a missing field
            // gives an empty string.
            h.tvStatus.text = o.optString("status").replaceFirstChar { it.uppercase() }
            h.tvTo.text = "To: ${o.optString("transfer_to")}"
            h.tvDate.text = "Date: ${o.optString("created_at")}"
        }
    }
}
