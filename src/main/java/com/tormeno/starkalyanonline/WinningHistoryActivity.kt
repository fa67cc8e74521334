/*
 * Shows a list of winning records fetched from a server, with an optional date-range filter.
 * onCreate wires the views and adapter, then fetchWinningHistory sends an authenticated GET whose
 * body handleWinningHistoryResponse parses into winningHistory, copies whole into filteredHistory
 * and redraws. Picking a range rebuilds filteredHistory from winningHistory through filterByDate,
 * so the full list survives for later filters. The adapter holds filteredHistory itself, so both
 * lists are changed in place. The "custom" intent extra picks the endpoint and changes labels and
 * how detail values are built.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import java.nio.charset.Charset
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject

class WinningHistoryActivity : BaseActivity() {

    private lateinit var btnPickRange: MaterialButton
    private lateinit var tvRange: TextView
    private lateinit var rvHistory: RecyclerView
    private lateinit var loaderOverlay: FrameLayout
    private lateinit var rootLayout: View
    private lateinit var backButton: ImageView
    /**
     * Set once in onCreate and read by the request, the adapter and formatWinMeta, jodiValue and
     * panaValue, so every part follows the same mode.
     */
    private var customMode: Boolean = false

    /**
     * Full parsed list; only handleWinningHistoryResponse refills it, and filterByDate only reads
     * it.
     */
    private val winningHistory: MutableList<HistoryItem> = mutableListOf()
    /**
     * Passed by reference to HistoryAdapter, so it is cleared and refilled in place before
     * notifyDataSetChanged; assigning a new list object would leave the adapter showing the old
     * one.
     */
    private val filteredHistory: MutableList<HistoryItem> = mutableListOf()

    /**
     * ISO_LOCAL_DATE is yyyy-MM-dd; toLocalDateOrNull applies it to the first ten characters of a
     * win date.
     */
    private val apiDateFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    private val displayDateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    private lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winning_history)

        btnPickRange = findViewById(R.id.btnPickRange)
        tvRange = findViewById(R.id.tvSelectedRange)
        rvHistory = findViewById(R.id.rvWinningHistory)
        loaderOverlay = findViewById(R.id.loaderOverlay)
        rootLayout = findViewById(R.id.rootHistory)
        backButton = findViewById(R.id.backButton)

        customMode = intent.getBooleanExtra("custom", false)

        backButton.setOnClickListener { finish() }

        // The adapter starts on the empty filteredHistory, so the list shows nothing until the
        // fetch succeeds.
        adapter = HistoryAdapter(filteredHistory)
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = adapter

        btnPickRange.setOnClickListener { showDateRangePicker() }

        fetchWinningHistory()
    }

    private fun showDateRangePicker() {
        val picker = MaterialDatePicker.Builder.dateRangePicker()
            .setTitleText(getString(R.string.filter_date))
            .build()
        picker.show(supportFragmentManager, "WINNING_RANGE_PICKER")
        picker.addOnPositiveButtonClickListener { selection ->
            val start = selection.first ?: return@addOnPositiveButtonClickListener
            val end = selection.second ?: return@addOnPositiveButtonClickListener
            // The picker reports each bound as UTC-midnight epoch milliseconds; reading them in UTC
            // gives the picked calendar days before the inclusive day comparison in filterByDate.
            val startDate = Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).toLocalDate()
            val endDate = Instant.ofEpochMilli(end).atZone(ZoneOffset.UTC).toLocalDate()
            tvRange.text = "From: ${startDate.format(displayDateFormatter)} - To: ${endDate.format(displayDateFormatter)}"
            filterByDate(startDate, endDate)
        }
    }

    private fun fetchWinningHistory() {
        // Every exit below (missing token, success, error) hides the overlay again.
        loaderOverlay.visibility = View.VISIBLE

        val prefs = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)

        // Without a token no request is sent and the current list is left unchanged.
        if (token.isNullOrEmpty()) {
            loaderOverlay.visibility = View.GONE
            Snackbar.make(rootLayout, "Session expired. Please log in again.", Snackbar.LENGTH_LONG).show()
            return
        }

        // Both endpoints go through the same response parsing; only the path differs.
        val endpoint = if (customMode) "starline-winninghistory" else "winninghistory"
        val url = "https://backend.example/api/$endpoint"
        Log.d("WinningHistory", "Fetching url=$url endpoint=$endpoint customMode=$customMode")
        // An anonymous subclass is needed to override getHeaders; it captures token from this
        // function.
        val request = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                loaderOverlay.visibility = View.GONE
                Log.d("WinningHistory", "Raw response=$response")
                handleWinningHistoryResponse(response)
            },
            Response.ErrorListener { e ->
                loaderOverlay.visibility = View.GONE
                Log.e("WinningHistory", "Request failed url=$url endpoint=$endpoint customMode=$customMode", e)
                // A null networkResponse means no HTTP reply arrived, so it falls to the generic
                // network message.
                val nr = e.networkResponse
                if (nr != null && nr.statusCode == 404) {
                    // A 404 body is read as UTF-8 JSON and its "message" shown; a null body
                    // becomes "", which JSONObject rejects, so the catch supplies the default
                    // text.
                    val body = nr.data?.toString(Charset.forName("UTF-8"))
                    val msg = try {
                        JSONObject(body ?: "").optString("message", "No history found.")
                    } catch (_: Exception) {
                        "No history found."
                    }
                    Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show()
                } else {
                    Snackbar.make(rootLayout, "Network error.", Snackbar.LENGTH_LONG).show()
                }
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $token"
                headers["Accept"] = "application/json"
                return headers
            }
        }
        AppRequestQueue.of(this).add(request)
    }

    private fun handleWinningHistoryResponse(raw: String) {
        try {
            val data = JSONObject(raw)
            // A missing or false "status" returns before any list is touched, so the previous rows
            // stay on screen.
            if (!data.optBoolean("status", false)) {
                Log.d("WinningHistory", "Response status=false message=${data.optString("message")}")
                Snackbar.make(rootLayout, data.optString("message", "No history found."), Snackbar.LENGTH_SHORT).show()
                return
            }

            val arr = data.optJSONArray("winning_history")
            Log.d("WinningHistory", "winning_history count=${arr?.length() ?: 0}")
            // Cleared before the loop so a repeat fetch replaces rows instead of appending; a
            // missing array leaves the list empty.
            winningHistory.clear()
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    // Non-object entries are skipped, so the i in the logs can differ from the
                    // item's position in the list.
                    val o = arr.optJSONObject(i) ?: continue
                    Log.d("WinningHistory", "winning_history[$i] rawItem=$o")
                    // Several fields read fallback keys; "bid_number" feeds both jodi and pana,
                    // and "number" digit, jodi and pana, so one response value can fill more than
                    // one field.
                    val item = HistoryItem(
                        winDate = o.optMeaningfulString("win_date", "result_date", "created_at", "date").orEmpty(),
                        gameName = o.optMeaningfulString("game_name", "name").orEmpty(),
                        gameType = o.optMeaningfulString("game_type").orEmpty().uppercase(),
                        points = o.optMeaningfulString("points", "bid_points").orEmpty(),
                        winPoints = o.optMeaningfulString("win_points", "winning_points").orEmpty(),
                        session = o.optMeaningfulString("session").orEmpty(),
                        digit = o.optMeaningfulString("digit", "number").orEmpty(),
                        jodi = o.optMeaningfulString("jodi", "bid_number", "number").orEmpty(),
                        pana = o.optMeaningfulString("pana", "bid_number", "number").orEmpty()
                    )
                    Log.d(
                        "WinningHistory",
                        "winning_history[$i] parsedItem=" +
                            "gameType=${item.gameType}, gameName=${item.gameName}, digit=${item.digit}, " +
                            "jodi=${item.jodi}, pana=${item.pana}, detail=${formatWinMeta(item)}"
                    )
                    winningHistory.add(item)
                }
            }
            // A successful parse drops any date filter: every row is shown and the label resets.
            filteredHistory.clear()
            filteredHistory.addAll(winningHistory)
            tvRange.text = getString(R.string.all_winnings)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // Text that is not valid JSON throws from the JSONObject constructor and lands here
            // before either list is changed.
            Log.e("WinningHistory", "Parse error raw=$raw", e)
            Snackbar.make(rootLayout, "Parse error.", Snackbar.LENGTH_LONG).show()
        }
    }

    private fun filterByDate(start: LocalDate, end: LocalDate) {
        filteredHistory.clear()
        filteredHistory.addAll(
            winningHistory.filter {
                // Rows whose date cannot be parsed are left out of every filtered view.
                val d = it.winDate.toLocalDateOrNull() ?: return@filter false
                // Both bounds are inclusive, so picking the same day for start and end keeps only
                // that day's rows.
                !d.isBefore(start) && !d.isAfter(end)
            }
        )
        Log.d("WinningHistory", "Filtered range start=$start end=$end count=${filteredHistory.size}")
        adapter.notifyDataSetChanged()
    }

    /**
     * An inner class, so it can read customMode and call formatWinMeta on the activity.
     */
    inner class HistoryAdapter(private val items: List<HistoryItem>) :
        RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

        inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvDate: TextView = view.findViewById(R.id.tvWinDate)
            val tvGameName: TextView = view.findViewById(R.id.tvGameName)
            val tvBidPoints: TextView = view.findViewById(R.id.tvBidPoints)
            val tvWinPoints: TextView = view.findViewById(R.id.tvWinPoints)
            val tvSessionOrLabel: TextView = view.findViewById(R.id.tvSessionOrLabel)
            val tvDetail: TextView = view.findViewById(R.id.tvDetail)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            val v = layoutInflater.inflate(R.layout.item_winning_history, parent, false)
            return HistoryViewHolder(v)
        }

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            val item = items[position]

            holder.tvDate.text = item.winDate
            // The rename is only for display; item.gameType keeps "DOUBLE DIGIT" for the checks
            // below.
            val uiGameType = if (item.gameType == "DOUBLE DIGIT") "JODI DIGIT" else item.gameType
            holder.tvGameName.text = "${item.gameName} / $uiGameType"
            holder.tvBidPoints.text = "Bid Points: ${item.points}"
            holder.tvWinPoints.text = "Win Points: ${item.winPoints}"

            // Starline rows get a fixed label, jodi rows "Jodi", the rest their session
            holder.tvSessionOrLabel.visibility = View.VISIBLE
            holder.tvSessionOrLabel.text = if (customMode) {
                "Starline"
            } else if (item.gameType == "DOUBLE DIGIT") {
                "Jodi"
            } else item.session

            // Digit/Jodi/Pana detail line
            holder.tvDetail.text = formatWinMeta(item)
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * SINGLE DIGIT shows the digit, prefixed "OpenDigit" outside custom mode when session equals
     * "Open" ignoring case and "CloseDigit" for any other session, even an empty one; DOUBLE DIGIT
     * uses jodiValue; every other gameType, including empty, uses panaValue.
     */
    private fun formatWinMeta(item: HistoryItem): String {
        return when {
            item.gameType == "SINGLE DIGIT" -> {
                if (customMode) {
                    "Digit: ${item.digit}"
                } else {
                    val prefix = if (item.session.equals("Open", true)) "OpenDigit" else "CloseDigit"
                    "$prefix: ${item.digit}"
                }
            }
            item.gameType == "DOUBLE DIGIT" -> {
                "Jodi: ${jodiValue(item)}"
            }
            else -> {
                "Pana: ${panaValue(item)}"
            }
        }
    }

    /**
     * With jodi blank the result is pana followed by digit in either mode, and blank parts add
     * nothing: pana "12" and digit "3" give "123", and all blank gives "".
     */
    private fun jodiValue(item: HistoryItem): String {
        if (item.jodi.isNotBlank()) return item.jodi
        if ((customMode) && item.pana.isNotBlank() && item.digit.isNotBlank()) return "${item.pana}${item.digit}" // starline
        val combined = "${item.pana}${item.digit}".ifBlank { item.digit.ifBlank { item.pana } }
        return combined
    }

    /**
     * pana wins when set; otherwise custom mode prefers jodi over digit, the other mode digit over
     * jodi, and all blank gives "".
     */
    private fun panaValue(item: HistoryItem): String {
        if (item.pana.isNotBlank()) return item.pana
        return if (customMode) {
            item.jodi.ifBlank { item.digit }
        } else {
            item.digit.ifBlank { item.jodi }
        }
    }

    /**
     * Returns the first key whose trimmed value is non-empty and not the text "null" in any case,
     * or null if none qualifies; optString yields "" for a missing key and can yield "null" for a
     * JSON null, so both are skipped.
     */
    private fun JSONObject.optMeaningfulString(vararg keys: String): String? {
        for (k in keys) {
            val v = optString(k).trim()
            if (v.isNotEmpty() && !v.equals("null", ignoreCase = true)) return v
        }
        return null
    }

    private fun String.toLocalDateOrNull(): LocalDate? {
        val s = trim()
        if (s.isEmpty()) return null

        // A value starting with yyyy-MM-dd parses from its first ten characters, ignoring any time
        // part; the return inside runCatching exits on success, and a parse failure falls through
        // to the regex.
        runCatching {
            return LocalDate.parse(s.take(10), apiDateFormatter)
        }

        // Fall back to date-time values of the form yyyy-MM-dd HH:mm[:ss]
        val mysql = Regex("""(\d{4}-\d{2}-\d{2})[T\s](\d{2}:\d{2})(?::(\d{2}))?""").find(s)
        if (mysql != null) {
            val datePart = mysql.groupValues[1]
            val timePart = mysql.groupValues[2]
            // An absent seconds group gives an empty string, so "HH:mm" becomes "HH:mm:00" to fit
            // the fixed pattern.
            val sec = mysql.groupValues[3].ifBlank { "00" }
            val normalized = "$datePart $timePart:$sec"
            // Out-of-range parts such as month 13 fail to parse and give null.
            return runCatching {
                LocalDateTime.parse(
                    normalized,
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
                ).toLocalDate()
            }.getOrNull()
        }

        return null
    }

    /**
     * Every field is a non-null string, empty when the response had no usable value for any of its
     * keys.
     */
    data class HistoryItem(
        val winDate: String,
        val gameName: String,
        val gameType: String,
        val points: String,
        val winPoints: String,
        val session: String,
        val digit: String,
        val jodi: String,
        val pana: String
    )
}
