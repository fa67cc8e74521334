/*
 * Shows a grid of pana or jodi entries, lets the user select several, and sends one POST bid per
 * selected entry with a points value, date and session. onCreate reads the title, starline flag
 * and game JSON from the intent, chooses the item list from the title, and connects the grid
 * adapter and the search box. The adapter's click handler adds and removes entries in the shared
 * `selected` set, and trySubmit reads that set. trySubmit checks open time, selection, points and
 * token in that order, then sends the requests and shows one status dialog after the last reply.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PanaBidActivity : BaseActivity() {

    private lateinit var root: View
    private lateinit var etDate: EditText
    private lateinit var etSearch: EditText
    private lateinit var radioGroup: RadioGroup
    private lateinit var rvDigits: RecyclerView
    private lateinit var etPoints: EditText
    private lateinit var loader: View

    private var title = ""
    private var isStarline = false
    private var gameJson: String = ""

    /**
     * Insertion-ordered, so requests go out in the order entries were tapped, and a repeated tap
     * removes an entry rather than adding it twice. Search filtering never touches it, so entries
     * hidden by a filter stay selected and are still submitted.
     */
    private val selected = LinkedHashSet<String>()

    /**
     * Full list for the current title. Search filters against it but never changes it.
     */
    private var allItems: List<String> = emptyList()
    private val singlePana = Config.singlePana
    private val doublePana = Config.doublePana
    private val triplePana = Config.triplePana
    private val jodiDigit = Config.jodiDigit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pana_bid)

        root = findViewById(R.id.rootPana)
        etDate = findViewById(R.id.etDate)
        etSearch = findViewById(R.id.etSearch)
        radioGroup = findViewById(R.id.radioSession)
        rvDigits = findViewById(R.id.rvDigits)
        etPoints = findViewById(R.id.etPoints)
        loader = findViewById(R.id.loaderOverlay)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        title = intent.getStringExtra("title") ?: ""
        isStarline = intent.getBooleanExtra("starline", false)
        gameJson = intent.getStringExtra("gamedata").orEmpty()

        // The return is needed because finish() does not stop the rest of onCreate from running.
        if (gameJson.isBlank()) {
            Snackbar.make(root, "Game data missing!", Snackbar.LENGTH_LONG).show()
            finish()
            return
        }

        findViewById<TextView>(R.id.tvToolbar).text = title

        // trySubmit reads this visibility to decide whether a session was chosen, so hiding the
        // group here also fixes the session to "Open".
        if (isStarline || title == "Jodi digit") {
            radioGroup.visibility = View.GONE
        }

        etDate.setText(today())
        findViewById<View>(R.id.tilDate).setOnClickListener { pickDate() }

        // Unknown titles show the single pana list, but the payload still uses the unknown title
        // as its game type.
        allItems = when (title) {
            "Single pana"  -> singlePana
            "Double pana"  -> doublePana
            "Triple pana"  -> triplePana
            "Jodi digit"   -> jodiDigit
            else           -> singlePana
        }

        // Five columns, matching the divisor used for the adapter's cellWidth.
        rvDigits.layoutManager = GridLayoutManager(this, 5)
        // Must be assigned before the search listener below, which calls submitList on this
        // lateinit field.
        digitAdapter = DigitAdapter()
        rvDigits.adapter = digitAdapter
        digitAdapter.submitList(allItems)

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val q = s?.toString()?.trim().orEmpty()
                // Substring match, so the query "12" keeps "120" and "112". Only the visible list
                // changes; selections are kept.
                val filtered = if (q.isBlank()) allItems else allItems.filter { it.contains(q, ignoreCase = true) }
                digitAdapter.submitList(filtered)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<View>(R.id.btnSubmit).setOnClickListener { trySubmit() }
    }

    /**
     * Uses the device time zone and the same pattern that hasOpenTimePassed parses the date field
     * with.
     */
    private fun today(): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())

    private fun pickDate() {
        val picker = MaterialDatePicker.Builder.datePicker().setTitleText("Choose date").build()
        picker.addOnPositiveButtonClickListener {
            // The picker's selection is UTC midnight of the picked day, so it is formatted in UTC,
            // using the same pattern as today().
            etDate.setText(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it)))
        }
        picker.show(supportFragmentManager, "date")
    }

    private fun trySubmit() {
        // `&&` binds tighter than `||`. Submission is blocked only when open time has passed and
        // the game is Jodi digit, or is non-starline with Open checked. Close bids and starline
        // non-jodi bids are never blocked here.
        if (hasOpenTimePassed() && (title == "Jodi digit" || !isStarline &&
                    (radioGroup.visibility == View.VISIBLE && findViewById<RadioButton>(R.id.rbOpen).isChecked))
        ) {
            Snackbar.make(root, "Open time has passed.", Snackbar.LENGTH_SHORT).show()
            return
        }

        if (selected.isEmpty()) {
            Snackbar.make(root, "Select at least one entry", Snackbar.LENGTH_SHORT).show()
            return
        }

        // Input that is not a number, or is below MIN_BID, marks the field with an error and
        // stops.
        val pts = etPoints.text.toString().trim().toIntOrNull()
        if (pts == null || pts < Config.MIN_BID) {
            etPoints.error = "Min ${Config.MIN_BID}"
            return
        }

        val sp = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
        val sessionToken = sp.getString("token", "").orEmpty()
        // With no stored token, the user goes to login and this screen closes.
        if (sessionToken.isBlank()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        val url = if (isStarline) "https://backend.example/api/starline-bid"
        else "https://backend.example/api/bid"

        loader.visibility = View.VISIBLE

        val queue = AppRequestQueue.of(this)
        // Falls back to -1 when the game JSON has no "id".
        val gameId = JSONObject(gameJson).optInt("id", -1)

        // These locals are captured by every callback. Whichever success or error callback raises
        // completed to total hides the loader and shows the dialog.
        var completed = 0
        var allSuccess = true
        var lastError = ""
        val total = selected.size

        selected.forEach { value ->
            val payload = JSONObject().apply {
                put("game_id", gameId)
                // Jodi is sent as "DOUBLE DIGIT"; other titles are upper-cased, e.g. "Single pana"
                // becomes "SINGLE PANA".
                put("game_type", if (title == "Jodi digit") "DOUBLE DIGIT" else title.uppercase(Locale.ROOT))
                put("points", pts)
                put("bid_date", etDate.text.toString())

                // Starline bids carry the pana plus its derived digit and no session.
                if (isStarline) {
                    put("pana", value)
                    val digit = getDigit(value)
                    put("digit", digit)

                } else {
                    // "Close" only when the radio group is visible and rbClose is checked;
                    // otherwise "Open".
                    val session = if (radioGroup.visibility == View.VISIBLE) {
                        if (findViewById<RadioButton>(R.id.rbClose).isChecked) "Close" else "Open"
                    } else "Open"
                    put("session", session)
                    // A jodi value is split into its first and last characters, e.g. "47" sends
                    // pana "4" and digit "7".
                    if (title == "Jodi digit") {
                        put("pana", value.first().toString())
                        put("digit", value.last().toString())
                    } else {
                        put("pana", value)
                    }
                }
            }

            // Serialized once per entry and captured by getBody below.
            val body = payload.toString()

            val request = object : StringRequest(
                Request.Method.POST, url,
                Response.Listener { _ ->
                    completed++
                    if (completed == total) {
                        loader.visibility = View.GONE
                        // A failure earlier in the batch still makes the batch fail.
                        showFinalDialog(allSuccess, lastError)
                    }
                },
                Response.ErrorListener { error ->
                    completed++
                    allSuccess = false

                    // Empty when the error has no network response, such as a failure with no
                    // reply.
                    val raw = error.networkResponse?.data?.let { bytes -> String(bytes, Charsets.UTF_8) } ?: ""
                    // runCatching turns a body that is not JSON into "", which leads to the
                    // fallback below.
                    var msg = runCatching { JSONObject(raw).optString("message") }
                        .getOrDefault("")
                    // Fall back to the raw response body, then to the error's own message
                    if (msg.isBlank()) msg = if (raw.isBlank()) error.message ?: "Unknown error" else raw
                    lastError = msg

                    Snackbar.make(root, "Failed for $value: $msg", Snackbar.LENGTH_LONG).show()

                    // When any request fails, the final dialog shows the message of the last
                    // failure, not a list of all of them.
                    if (completed == total) {
                        loader.visibility = View.GONE
                        showFinalDialog(allSuccess, msg)
                    }
                }
            ) {
                override fun getBody(): ByteArray = body.toByteArray(Charsets.UTF_8)
                override fun getBodyContentType(): String = "application/json; charset=utf-8"
                // Sends the stored token as a Bearer credential on every bid request.
                override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                    "Authorization" to "Bearer $sessionToken",
                    "Accept" to "application/json",
                    "Content-Type" to "application/json"
                )
            }

            queue.add(request)
        }
    }

    /**
     * Not cancelable, so the user must press OK. Only success closes the screen; after a failure
     * the selection stays, so the bids can be resent.
     */
    private fun showFinalDialog(success: Boolean, message: String) {
        AlertDialog.Builder(this)
            .setTitle("Bid Status")
            .setMessage(if (success) "All bids placed successfully!" else message)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ ->
                if (success) finish()
            }
            .show()
    }

    /**
     * Returns false when open_time is missing or cannot be parsed, so submission is then not
     * blocked.
     */
    private fun hasOpenTimePassed(): Boolean {
        val open = runCatching { JSONObject(gameJson).optString("open_time") }.getOrNull().orEmpty()
        val openT = parseTime(open) ?: return false
        // A bid for a later day is still ahead of that day's open time.
        val bidDate = runCatching { LocalDate.parse(etDate.text.toString(), DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrNull()
        if (bidDate != null && bidDate.isAfter(LocalDate.now())) return false
        return LocalTime.now().isAfter(openT)
    }

    private fun parseTime(src: String): LocalTime? {
        val s = src.trim()
        if (s.isEmpty()) return null
        // Patterns are tried in order, and the first that parses wins. "14:30" matches "H:mm",
        // while "02:30 pm" is upper-cased to "02:30 PM" and matches "hh:mm a".
        val patterns = listOf("H:mm", "H:mm:ss", "hh:mm a", "hh:mm:ss a")
        for (p in patterns) {
            runCatching {
                // The return leaves parseTime directly from inside runCatching; a parse exception
                // is swallowed and the next pattern is tried.
                return LocalTime.parse(s.uppercase(Locale.US), DateTimeFormatter.ofPattern(p, Locale.US))
            }
        }
        return null
    }

    // Digit sum when it stays single-digit, otherwise the last digit of the sum
    private fun getDigit(pana: String): Int {
        // Characters that are not digits are dropped before summing.
        val digits = pana.mapNotNull { it.digitToIntOrNull() }
        val sum = digits.sum()
        // Example: "128" sums to 11, so its last digit 1 is returned; "123" sums to 6, which is
        // returned as is. A pana with no digits yields 0.
        return if (sum <= 9) sum else sum % 10
    }

    /**
     * Set in onCreate before any list is submitted.
     */
    private lateinit var digitAdapter: DigitAdapter
    inner class DigitAdapter : RecyclerView.Adapter<DigitAdapter.VH>() {
        private val visibleItems = arrayListOf<String>()
        /**
         * Screen width minus a 24dp margin, split into five columns. For example, 1080px at
         * density 3 gives a margin of 72 and a cell of (1080 − 72) / 5 = 201px. It is computed on
         * the first view creation.
         */
        private val cellWidth by lazy {
            val margin = (24 * resources.displayMetrics.density).toInt()
            (resources.displayMetrics.widthPixels - margin) / 5
        }
        inner class VH(val tv: TextView) : RecyclerView.ViewHolder(tv)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = TextView(this@PanaBidActivity).apply {
                layoutParams = ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Padding values are raw pixels, not dp.
                setPadding(0, 24, 0, 24)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                textSize = 16f
            }
            return VH(v)
        }
        override fun getItemCount(): Int = visibleItems.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val v = visibleItems[position]
            // Selection state is read at bind time, and the click handler captures isSel and
            // position from that bind.
            val isSel = selected.contains(v)
            holder.tv.text = v
            holder.tv.background = ContextCompat.getDrawable(
                this@PanaBidActivity,
                if (isSel) R.drawable.bg_digit_selected else R.drawable.bg_digit_unselected
            )
            holder.tv.setTextColor(
                ContextCompat.getColor(
                    this@PanaBidActivity,
                    if (isSel) R.color.white else R.color.textPrimaryOnDark
                )
            )
            holder.tv.setOnClickListener {
                if (isSel) selected.remove(v) else selected.add(v)
                // Rebinding the cell refreshes the captured isSel, so the next tap toggles the
                // entry the other way.
                notifyItemChanged(position)
            }
        }
        /**
         * Copies the items into the adapter's own list and rebinds every cell; the selection
         * itself is left untouched.
         */
        fun submitList(items: List<String>) {
            visibleItems.clear()
            visibleItems.addAll(items)
            notifyDataSetChanged()
        }
    }
}
