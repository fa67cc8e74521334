/*
 * Fetches one game's results from the server and shows them as a list of dated rows. onCreate sets
 * up the views and the adapter, reads the game id and a custom flag from the intent, and closes
 * the screen if the id is absent. fetchGameResults reads a saved token, posts the game id to one
 * of two endpoints and, on success, hands the response's data array to parseResults. parseResults
 * turns each record into one or two display rows, normalising its date through toDisplayDate, and
 * the adapter replaces its list with them. The adapter must exist before the request is sent,
 * because the response callback writes to it.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.StringRequest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class ResultsActivity : BaseActivity() {

    private lateinit var backButton: ImageView
    private lateinit var gameName: TextView
    private lateinit var rvResults: RecyclerView
    private lateinit var adapter: ResultsAdapter
    /**
     * Every parsed date is shown as two-digit day, two-digit month and four-digit year, separated
     * by slashes.
     */
    private val displayDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US)

    /**
     * One display row: a formatted date, a session label and the pana and digit text, with
     * placeholders already filled in.
     */
    data class ResultItem(
        val date: String,
        val session: String,
        val pana: String,
        val digit: String
    )

    companion object {
        private const val PREFS = "StarKalyanPrefs"
        private const val KEY_TOKEN = "token"
        private const val BASE_URL = "https://results.example/api/"
        private const val GAME_RESULT_API = "getGameResults"
        private const val CUSTOM_RESULT_API = "starline-getGameResults"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_results)

        backButton = findViewById(R.id.backButton)
        gameName = findViewById(R.id.gameName)
        backButton.setOnClickListener { finish() }

        // RecyclerView setup
        rvResults = findViewById(R.id.rv_results)
        rvResults.layoutManager = LinearLayoutManager(this)
        rvResults.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ResultsAdapter()
        rvResults.adapter = adapter

        // Read game details from the intent
        val gameId = intent.getIntExtra("id", -1)
        val isCustom = intent.getBooleanExtra("custom", false)
        gameName.text = intent.getStringExtra("game_name") ?: ""

        if (gameId == -1) {
            Toast.makeText(this, "Invalid game id", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        fetchGameResults(gameId, isCustom)
    }

    private fun fetchGameResults(gameId: Int, isCustom: Boolean) {
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        val token = prefs.getString(KEY_TOKEN, null)

        // Without a stored token no request is sent and the screen closes.
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The custom flag only chooses the endpoint; the body and headers are the same for both.
        val endpoint = if (isCustom) CUSTOM_RESULT_API else GAME_RESULT_API

        val jsonBody = JSONObject().apply {
            put("game_id", gameId)
        }

        // Volley delivers both callbacks on the main thread, so they can update the adapter and
        // show toasts directly.
        val req = object : StringRequest(
            Method.POST,
            BASE_URL + endpoint,
            StringRequest@{ response ->
                try {
                    val json = JSONObject(response)
                    val dataArray = json.optJSONArray("data")

                    // A missing or empty data array clears the list, so rows from an earlier load
                    // do not remain.
                    if (dataArray == null || dataArray.length() <= 0) {
                        adapter.updateList(emptyList())
                        Toast.makeText(this, "No results available", Toast.LENGTH_SHORT).show()
                        return@StringRequest
                    }

                    adapter.updateList(parseResults(dataArray))

                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                error.printStackTrace()
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getBodyContentType() = "application/json; charset=utf-8"
            // The body sent is a JSON object whose only key is game_id.
            override fun getBody() = jsonBody.toString().toByteArray(Charsets.UTF_8)
            // Overriding the headers sends the stored token as a bearer credential with each
            // request.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                "Authorization" to "Bearer $token"
            )
        }

        AppRequestQueue.of(this).add(req)
    }

    /**
     * getJSONObject throws if an element is not an object; the caller's catch then shows a parse
     * error and the list stays unchanged.
     */
    private fun parseResults(array: JSONArray): List<ResultItem> {
        val list = mutableListOf<ResultItem>()

        for (i in 0 until array.length()) {
            val row = array.getJSONObject(i)
            // A row of the ResultDto form holds both sessions in open_ and close_ fields; each
            // session is shown as a row of its own, like a row that names its session.
            val sessions = if (row.has("open_pana") || row.has("open_digit")) listOf("open_" to "Open", "close_" to "Close")
            else listOf("" to row.optMeaningfulString("session").orEmpty())
            // For example, a row with open_pana 123 and open_digit 6 but no close fields gives an
            // Open row showing 123 and 6, and a Close row showing *** and *. The date comes from
            // the first usable key in the order created_at, result_date, date, win_date.
            for ((prefix, session) in sessions) list += ResultItem(
                toDisplayDate(
                    row.optMeaningfulString(
                        "created_at",
                        "result_date",
                        "date",
                        "win_date"
                    ).orEmpty()
                ),
                session,
                row.optMeaningfulString(prefix + "pana") ?: "***",
                row.optMeaningfulString(prefix + "digit") ?: "*"
            )
        }

        return list
    }

    // Returns the first value among keys that is non-blank and not the literal "null".
    private fun JSONObject.optMeaningfulString(vararg keys: String): String? {
        for (key in keys) {
            // optString yields empty text for a missing key and the text "null" for a JSON null,
            // so both cases are rejected.
            val value = optString(key).orEmpty().trim()
            if (value.isNotEmpty() && !value.equals("null", ignoreCase = true)) {
                return value
            }
        }
        return null
    }

    /**
     * Tries four parses in turn and returns the first success in display format; text that none of
     * them can read is returned trimmed but otherwise as received.
     */
    private fun toDisplayDate(dateText: String): String {
        val source = dateText.trim()
        if (source.isEmpty()) return ""

        // Only the first ten characters are parsed, so a timestamp that starts with a
        // year-month-day date, with a time after it, already succeeds here.
        runCatching { LocalDate.parse(source.take(10)) }
            .getOrNull()
            ?.let { return it.format(displayDateFormatter) }

        runCatching { OffsetDateTime.parse(source).toLocalDate() }
            .getOrNull()
            ?.let { return it.format(displayDateFormatter) }

        runCatching { LocalDateTime.parse(source, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)) }
            .getOrNull()
            ?.let { return it.toLocalDate().format(displayDateFormatter) }

        // This finds a year-month-day date anywhere in the text, for example after a leading
        // label.
        val datePart = Regex("\\d{4}-\\d{2}-\\d{2}").find(source)?.value
        if (datePart != null) {
            runCatching { LocalDate.parse(datePart) }
                .getOrNull()
                ?.let { return it.format(displayDateFormatter) }
        }

        return source
    }

    /**
     * As an inner class, the adapter keeps its own copy of the rows and is refreshed only through
     * updateList.
     */
    inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.VH>() {

        private val items = mutableListOf<ResultItem>()

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvDate: TextView = v.findViewById(R.id.tv_date)
            val tvSession: TextView = v.findViewById(R.id.tv_session)
            val tvPana: TextView = v.findViewById(R.id.tv_pana)
            val tvDigit: TextView = v.findViewById(R.id.tv_digit)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_result_row, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.tvDate.text = item.date
            holder.tvSession.text = item.session
            holder.tvPana.text = item.pana
            holder.tvDigit.text = item.digit
        }

        override fun getItemCount() = items.size

        /**
         * The whole list is replaced and every row is redrawn; passing an empty list clears the
         * screen.
         */
        fun updateList(newList: List<ResultItem>) {
            items.clear()
            items.addAll(newList)
            notifyDataSetChanged()
        }
    }
}
