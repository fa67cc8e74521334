/*
 * Shows the signed-in user's bid history from the backend, with an optional date-range filter. The
 * stored token authorises a GET request, and the "custom" intent extra chooses both the endpoint
 * and how each row is labelled. Each successful response is parsed into fullList, which is then
 * copied into filteredList. filteredList is the same list object the adapter reads, so every fetch
 * or filter changes it in place and the caller then calls notifyDataSetChanged. Filtering only has
 * rows to work with after a fetch has filled fullList.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import org.json.JSONObject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Every view field is lateinit and bound in onCreate, so no method that touches them may run
 * before setContentView and the findViewById calls.
 */
class BiddingHistory : BaseActivity() {
    private lateinit var btnBack   : ImageView
    private lateinit var tvTitle   : TextView
    private lateinit var btnPickRange : MaterialButton
    private lateinit var tvRange   : TextView
    private lateinit var rvHistory : RecyclerView
    private lateinit var swipeRefresh : SwipeRefreshLayout
    private lateinit var loaderOverlay: View
    private lateinit var rootLayout    : ViewGroup
    /**
     * Read once from the intent; when the extra is absent it stays false, which gives the "bid"
     * endpoint and per-session row labels.
     */
    private var customMode = false

    /**
     * Holds every bid from the last successful fetch; date filtering always starts from here, so
     * narrowing one range and then picking a wider one still works.
     */
    private val fullList     = mutableListOf<HistoryItemDto>()
    /**
     * The adapter keeps this exact instance, so it is cleared and refilled rather than reassigned;
     * assigning a new list would leave the adapter showing stale rows.
     */
    private val filteredList = mutableListOf<HistoryItemDto>()

    /**
     * Uses a 12-hour clock with a marker, so 14:45 is shown as "02:45 PM".
     */
    private val displayFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a")
    val rangeFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bidding_history)

        btnBack   = findViewById(R.id.btnBack)
        tvTitle   = findViewById(R.id.tvTitle)
        btnBack.setOnClickListener { finish() }
        tvTitle.text = "Bidding History"

        btnPickRange = findViewById(R.id.btnPickRange)
        tvRange      = findViewById(R.id.tvSelectedRange)
        rvHistory    = findViewById(R.id.rvBiddingHistory)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        loaderOverlay = findViewById(R.id.loaderOverlay)
        rootLayout    = findViewById(R.id.rootLayout)

        customMode = intent.getBooleanExtra("custom", false)
        rvHistory.layoutManager = LinearLayoutManager(this)

        // filteredList is still empty here, so the list shows nothing until the first fetch
        // finishes.
        val adapter = HistoryAdapter(filteredList, customMode)
        rvHistory.adapter = adapter

        btnPickRange.setOnClickListener {
            val builder = MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText("Select date range")
            val picker = builder.build()
            picker.show(supportFragmentManager, "RANGE_PICKER")

            // The picker reports UTC-midnight millis, so each end is read in UTC to give the picked
            // day in every time zone.
            picker.addOnPositiveButtonClickListener { rng ->
                val start = java.time.Instant
                    .ofEpochMilli(rng.first)
                    .atZone(java.time.ZoneOffset.UTC)
                    .toLocalDate()
                val end = java.time.Instant
                    .ofEpochMilli(rng.second)
                    .atZone(java.time.ZoneOffset.UTC)
                    .toLocalDate()

                tvRange.text = "From: ${start.format(rangeFmt)} - To: ${end.format(rangeFmt)}"
                // The list must be filtered before notifyDataSetChanged; otherwise the adapter
                // would redraw the old contents.
                filterByDate(start, end)
                adapter.notifyDataSetChanged()
            }
        }

        swipeRefresh.setOnRefreshListener {
            // A reload shows every bid again, so the range label is cleared with it.
            tvRange.text = ""
            // Every path through fetchBiddingHistory calls onComplete once, so the refresh spinner
            // always stops, even on errors.
            fetchBiddingHistory {
                swipeRefresh.isRefreshing = false
                adapter.notifyDataSetChanged()
            }
        }

        // Initial load
        fetchBiddingHistory { adapter.notifyDataSetChanged() }
    }

    private fun fetchBiddingHistory(onComplete: () -> Unit) {
        // The overlay is hidden again on each path below: missing token, response and error.
        loaderOverlay.visibility = ViewGroup.VISIBLE
        val prefs = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)

        // No request is sent, and both lists keep what they held, so earlier rows stay on screen.
        if (token.isNullOrEmpty()) {
            Snackbar.make(rootLayout, "Session expired. Please log in again.", Snackbar.LENGTH_LONG).show()
            loaderOverlay.visibility = ViewGroup.GONE
            onComplete()
            return
        }

        val endpoint = if (customMode) "starline-getbid" else "bid"
        val url = "https://backend.example/api/$endpoint"

        // Volley calls the response and error callbacks on the main thread, so they can update
        // views directly.
        val reqObj = object : com.android.volley.toolbox.StringRequest(
            com.android.volley.Request.Method.GET,
            url,
            { resp ->
                loaderOverlay.visibility = ViewGroup.GONE
                try {
                    val jo = JSONObject(resp)
                    // A false or missing status leaves both lists untouched and shows the server's
                    // message, or the default text when there is none.
                    if (jo.optBoolean("status", false)) {
                        // A missing "biddings" array or a bad element throws into the catch below;
                        // that can leave fullList partly refilled while filteredList still holds
                        // the previous rows.
                        val arr = jo.getJSONArray("biddings")
                        fullList.clear()
                        for (i in 0 until arr.length()) {
                            // Gson matches JSON keys to property names, which is why
                            // HistoryItemDto uses snake_case names.
                            fullList.add(Gson().fromJson(arr.getJSONObject(i).toString(), HistoryItemDto::class.java))
                        }
                        // Copying everything back removes any active date filter; this matches the
                        // cleared range label on refresh.
                        filteredList.clear()
                        filteredList.addAll(fullList)
                    } else {
                        Snackbar.make(rootLayout, jo.optString("message", "No bidding history found."), Snackbar.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Snackbar.make(rootLayout, "Parse error.", Snackbar.LENGTH_LONG).show()
                }
                onComplete()
            },
            { err ->
                loaderOverlay.visibility = ViewGroup.GONE
                Snackbar.make(rootLayout, "Network error.", Snackbar.LENGTH_LONG).show()
                err.printStackTrace()
                onComplete()
            }
        ) {
            // The token is captured from the check above, so it is never null when sent.
            override fun getHeaders() = hashMapOf(
                "Authorization" to "Bearer $token",
                "Accept" to "application/json"
            )
        }
        AppRequestQueue.of(this).add(reqObj)
    }

    /**
     * Both ends are inclusive, so a bid on the start day or the end day is kept. Items whose
     * created_at has no readable date are dropped. If start is after end, the result is empty.
     */
    fun filterByDate(start: LocalDate, end: LocalDate) {
        filteredList.clear()
        fullList.forEach { item ->
            val d = toLocalDateOrNull(item.created_at) ?: return@forEach
            if ((d.isAfter(start) || d.isEqual(start)) && (d.isBefore(end) || d.isEqual(end))) {
                filteredList.add(item)
            }
        }
    }

    /**
     * Only the first ten characters are parsed as an ISO yyyy-MM-dd date, so any time part,
     * whether it follows a T or a space, is ignored. Blank or differently formatted values give
     * null.
     */
    private fun toLocalDateOrNull(s: String?): LocalDate? {
        val t = s?.trim().orEmpty()
        if (t.isEmpty()) return null
        return try { LocalDate.parse(t.take(10)) } catch (_: Exception) { null }
    }

    /**
     * Returns null only for blank input. When the regex finds no match or parsing fails, the
     * trimmed text is returned as-is, so the caller always has something to show.
     */
    private fun toDisplayDateTime(value: String?): String? {
        val s = value?.trim().orEmpty()
        if (s.isEmpty()) return null

        // find() accepts a T or a space between date and time, and text around the match, such as
        // fractional seconds or a zone suffix, is dropped.
        val cleaned = Regex("(\\d{4}-\\d{2}-\\d{2})[T\\s](\\d{2}:\\d{2})(?::(\\d{2}))?")
            .find(s)
            ?.let {
                val d = it.groupValues[1]
                val t = it.groupValues[2]
                // A value without seconds, such as 09:15, becomes 09:15:00, so the single fixed
                // pattern below can parse it.
                val sec = it.groupValues[3].ifBlank { "00" }
                "$d $t:$sec"
            } ?: return s

        val dt = runCatching {
            LocalDateTime.parse(cleaned, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US))
        }.getOrNull() ?: return s

        // Shift the parsed time by +05:30 before formatting
        return dt.plus(Duration.ofMinutes(330))
            .atZone(ZoneId.systemDefault())
            .format(displayFmt)
    }

    // ---------- Adapter with Pana/Digit logic ----------
    inner class HistoryAdapter(
        private val items: List<HistoryItemDto>,
        private val custom: Boolean
    ) : RecyclerView.Adapter<HistoryAdapter.VH>() {
        /**
         * Rows are inflated without attaching, and RecyclerView adds them itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = layoutInflater.inflate(R.layout.item_bidding_history, parent, false)
            return VH(v)
        }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(vh: VH, pos: Int) {
            val it = items[pos]
            // Falls back to the raw string, or an empty one when created_at is null.
            vh.tvCreatedAt.text = toDisplayDateTime(it.created_at) ?: it.created_at.orEmpty()

            // First line: name/label and game type
            val name: String = if (custom) {
                it.name ?: "Unknown"
            } else {
                it.game_name ?: "Unknown"
            }
            // Only "DOUBLE DIGIT" is renamed for display; any other type is shown as received.
            val displayGameType = when (it.game_type) {
                "DOUBLE DIGIT" -> "JODI DIGIT"
                else -> it.game_type
            }
            vh.tvGameName.text = "$name  /  $displayGameType"

            // Points
            vh.tvPoints.text = "Points: ${it.points}"

            // Session or Label
            if (custom) {
                vh.tvSessionOrLabel.text = "Starline"
                vh.tvSessionOrLabel.visibility = View.VISIBLE
            } else if (it.game_type == "DOUBLE DIGIT") {
                vh.tvSessionOrLabel.visibility = View.GONE
            } else {
                vh.tvSessionOrLabel.visibility = View.VISIBLE
                vh.tvSessionOrLabel.text = "Session: ${it.session}"
            }

            // Details (Pana/Digit logic)
            when (it.game_type) {
                "SINGLE DIGIT" -> {
                    val label = if (custom) {
                        "Digit: ${it.digit}"
                    } else {
                        // Any session other than exactly "Open", including null, is labelled
                        // CloseDigit.
                        val sessionLabel = if (it.session == "Open") "OpenDigit" else "CloseDigit"
                        "$sessionLabel: ${it.digit}"
                    }
                    vh.tvDetail.text = label
                }
                "DOUBLE DIGIT" -> {
                    // Jodi display as pana+digit
                    val jodi = "${it.pana}${it.digit}"
                    vh.tvDetail.text = "Jodi: $jodi"
                }
                else -> {
                    vh.tvDetail.text = "Pana: ${it.pana}"
                }
            }
        }
        /**
         * The five TextViews are looked up once per holder and reused across binds.
         */
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvCreatedAt: TextView = v.findViewById(R.id.tvCreatedAt)
            val tvGameName: TextView = v.findViewById(R.id.tvGameName)
            val tvPoints: TextView = v.findViewById(R.id.tvPoints)
            val tvSessionOrLabel: TextView = v.findViewById(R.id.tvSessionOrLabel)
            val tvDetail: TextView = v.findViewById(R.id.tvDetail)
        }
    }

    // ---------- Data classes ----------
    data class HistoryItemDto(
        val created_at: String?,
        val name: String?,
        val game_name: String?,
        val game_type: String,
        val points: Int,
        val session: String?,
        val digit: String?,
        val pana: String?
    )
}
