/*
 * Lets a user place bids on a single game. It reads the game's JSON, title and starline flag from
 * the launching intent, then builds the screen for that title: either a five-column grid of
 * selectable digits or panas, or two picker buttons for the sangam titles. Grid taps toggle
 * entries in selectedItems, while sangam picks land in the four selected* fields. submitBids reads
 * both, checks the open time, minimum points and stored token, then posts one JSON request per
 * item. Responses update shared locals, and only after the last one returns does finishAll show
 * either the last error or a success dialog that closes the screen.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

class BiddingActivity : BaseActivity() {

    /* ---------- views ---------- */
    private lateinit var root: View
    private lateinit var btnBack: ImageView
    private lateinit var tvToolbar: TextView

    private lateinit var tilDate: TextInputLayout
    private lateinit var etDate: EditText

    private lateinit var radioSession: RadioGroup
    private lateinit var rbOpen: RadioButton
    private lateinit var rbClose: RadioButton

    private lateinit var rvDigits: RecyclerView

    // Dynamic panels
    private lateinit var layoutSangamExtra: LinearLayout

    private lateinit var tilPoints: TextInputLayout
    private lateinit var etPoints: EditText
    private lateinit var btnSubmit: MaterialButton
    private lateinit var loader: View

    /* ---------- data ---------- */
    private var gameObj: JSONObject? = null
    /**
     * Raw extra; it stays empty when the extra is absent, which readIntent treats the same as
     * unparseable data.
     */
    private var gameJson: String = ""
    private var gameTitle: String = ""
    /**
     * Chooses the starline endpoint and payload shape, skips the open-time check and hides the
     * Open/Close choice.
     */
    private var isStarline = false
    /**
     * Holds grid picks for the non-sangam titles. A set means tapping a value again removes it
     * instead of adding a duplicate, and each entry later becomes its own request.
     */
    private val selectedItems = mutableSetOf<String>() // digits / pana lists

    /**
     * Filled only by the Half sangam pickers; null until chosen, which submitBids rejects before
     * sending.
     */
    var selectedHalfOpenDigit: String? = null
    var selectedHalfClosePana: String? = null
    /**
     * Filled only by the Full sangam pickers; both must be non-blank before submitBids sends
     * anything.
     */
    var selectedFullOpenPana: String? = null
    var selectedFullClosePana: String? = null

    /* ============================================================ */
    /* ---------- lifecycle ---------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bidding)
        // bindViews must run first because readIntent uses root for its snackbar and every later
        // step touches bound views. readIntent must come before setupToolbar and buildDynamicUI,
        // which branch on gameTitle and isStarline.
        bindViews()
        readIntent()
        setupToolbar()
        setupDatePicker()
        buildDynamicUI()
        btnSubmit.setOnClickListener { submitBids() }
    }

    private fun bindViews() {
        root = findViewById(R.id.rootBidding)

        btnBack = findViewById(R.id.btnBack)
        tvToolbar = findViewById(R.id.tvToolbarTitle)

        tilDate = findViewById(R.id.tilDate)
        etDate = findViewById(R.id.etDate)

        radioSession = findViewById(R.id.radioSession)
        rbOpen = findViewById(R.id.rbOpen)
        rbClose = findViewById(R.id.rbClose)

        rvDigits = findViewById(R.id.rvDigits)

        layoutSangamExtra = findViewById(R.id.layoutSangamExtra)

        tilPoints = findViewById(R.id.tilPoints)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmitBid)
        loader = findViewById(R.id.loaderOverlay)
    }

    private fun readIntent() {
        gameJson = intent.getStringExtra("gamedata") ?: ""
        isStarline = intent.getBooleanExtra("starline", false)
        // The title drives every per-game branch below, so it has to match those exact strings,
        // such as "Single digit" or "Half sangam". An unknown title gets neither a grid nor
        // pickers.
        gameTitle = intent.getStringExtra("title") ?: "Game"
        // runCatching turns malformed JSON into null, so a blank extra and an unparseable one take
        // the same exit below.
        gameObj = gameJson.runCatching { JSONObject(this) }.getOrNull()
        if (gameJson.isBlank() || gameObj == null) {
            Snackbar.make(root, "Game data missing", Snackbar.LENGTH_LONG).show(); finish()
        }
    }

    private fun setupToolbar() {
        tvToolbar.text = gameTitle
        btnBack.setOnClickListener { finish() }
    }

    private fun setupDatePicker() {
        // This is the same dd/MM/yyyy pattern that hasOpenTimePassed parses back, so the field's
        // text must keep this shape.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        etDate.setText(sdf.format(Date()))

        tilDate.setEndIconOnClickListener {
            val picker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select date")
                .build()
            picker.addOnPositiveButtonClickListener {
                // The picker returns UTC-midnight epoch milliseconds, so they are formatted in UTC
                // to give the picked day in every time zone.
                etDate.setText(sdf.apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it)))
            }
            picker.show(supportFragmentManager, "DATE_PICKER")
        }
    }

    /* ============================================================ */
    /* ---------- dynamic UI per game ---------- */
    private fun buildDynamicUI() {
        // Hide Open/Close radio for starline or JodiDigit
        if (isStarline || gameTitle == "Jodi digit") {
            // Jodi and starline bids show no Open/Close choice, but for Jodi the payload still
            // sends a session taken from rbOpen's checked state.
            radioSession.visibility = View.GONE
        }

        // Fill digits list
        val digits: List<String> = when (gameTitle) {
            "Single digit" -> (0..9).map { it.toString() }
            "Jodi digit" -> Config.jodiDigit
            "Single pana" -> Config.singlePana
            "Double pana"   -> Config.doublePana
            "Triple pana"   -> Config.triplePana
            else -> emptyList()
        }
        // Sangam and unknown titles get an empty list, so the grid is left without an adapter and
        // no grid item can be selected.
        if (digits.isNotEmpty()) {
            rvDigits.layoutManager = GridLayoutManager(this, 5)
            rvDigits.adapter = DigitAdapter(digits)
        }

        // Sangam special panels
        if (gameTitle == "Half sangam") buildHalfSangamPickers()
        if (gameTitle == "Full sangam") buildFullSangamPickers()
    }

    // HALF SANGAM: Open digit + Close pana pickers
    private fun buildHalfSangamPickers() {
        // Clearing first keeps a repeat call from stacking a second set of pickers.
        layoutSangamExtra.removeAllViews()

        // Open digit picker
        val tvOpen = TextView(this).apply {
            text = "Open Digit (0-9)"
            setPadding(0, 16, 0, 8); setTextColor(ContextCompat.getColor(context, R.color.textPrimaryOnDark))
        }
        // Inside apply, the text assigned in the callback is this button's own label, so it shows
        // the chosen value.
        val btnOpen = MaterialButton(this).apply {
            text = "Choose Open Digit"
            setOnClickListener {
                chooseFromList("Select Open Digit", (0..9).map { it.toString() }) { sel ->
                    selectedHalfOpenDigit = sel
                    text = "Open Digit: $sel"
                }
            }
        }

        // Close pana picker (uses the halfSangamDigits list, which holds every pana)
        val tvClose = TextView(this).apply {
            text = "Close Panna"
            setPadding(0, 16, 0, 8); setTextColor(ContextCompat.getColor(context, R.color.textPrimaryOnDark))
        }
        val btnClose = MaterialButton(this).apply {
            text = "Choose Close Panna"
            setOnClickListener {
                chooseFromList("Close Panna", Config.halfSangamDigits) { sel ->
                    selectedHalfClosePana = sel
                    text = "Close Panna: $sel"
                }
            }
        }

        layoutSangamExtra.addView(tvOpen)
        layoutSangamExtra.addView(btnOpen)
        layoutSangamExtra.addView(tvClose)
        layoutSangamExtra.addView(btnClose)
    }

    // FULL SANGAM: Open pana + Close pana pickers
    private fun buildFullSangamPickers() {
        layoutSangamExtra.removeAllViews()

        val tvOpen = TextView(this).apply {
            text = "Open Panna"
            setPadding(0, 16, 0, 8); setTextColor(ContextCompat.getColor(context, R.color.textPrimaryOnDark))
        }
        val btnOpen = MaterialButton(this).apply {
            text = "Choose Open Panna"
            setOnClickListener {
                chooseFromList("Open Panna", Config.fullSangamOpen) { sel ->
                    selectedFullOpenPana = sel
                    text = "Open Panna: $sel"
                }
            }
        }

        val tvClose = TextView(this).apply {
            text = "Close Panna"
            setPadding(0, 16, 0, 8); setTextColor(ContextCompat.getColor(context, R.color.textPrimaryOnDark))
        }
        val btnClose = MaterialButton(this).apply {
            text = "Choose Close Panna"
            setOnClickListener {
                chooseFromList("Close Panna", Config.fullSangamClose) { sel ->
                    selectedFullClosePana = sel
                    text = "Close Panna: $sel"
                }
            }
        }

        layoutSangamExtra.addView(tvOpen)
        layoutSangamExtra.addView(btnOpen)
        layoutSangamExtra.addView(tvClose)
        layoutSangamExtra.addView(btnClose)
    }

    /**
     * Shows a plain list dialog. The tapped index w maps back into items, and cb runs only when an
     * entry is tapped, not when the dialog is dismissed.
     */
    private fun chooseFromList(title: String, items: List<String>, cb: (String) -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, w -> cb(items[w]) }
            .show()
    }


    /**
     * Returns the first successful parse among four patterns, or null for blank or unmatched
     * input. Upper-casing lets a lowercase "pm" match Locale.US markers. For example, "09:30 pm"
     * becomes "09:30 PM" and matches hh:mm a, giving 21:30.
     */
    private fun parseTime(s: String): LocalTime? {
        val str = s.trim()

        // Nothing to parse
        if (str.isEmpty()) return null

        // Try each format in turn; Locale.US for parsing AM/PM.
        val patterns = listOf("H:mm", "H:mm:ss", "hh:mm a", "hh:mm:ss a")

        // A failed pattern throws, and the catch simply moves on to the next one; H accepts one-
        // or two-digit hours, so "9:30" matches H:mm.
        for (p in patterns) {
            try {
                return LocalTime.parse(
                    str.uppercase(Locale.US),
                    DateTimeFormatter.ofPattern(p, Locale.US)
                )
            } catch (e: Throwable) {
                // try next pattern
            }
        }

        // If nothing matched, return null
        return null
    }

    /**
     * Returns false when open_time is missing or unparseable, so a bad time value does not block a
     * bid.
     */
    private fun hasOpenTimePassed(): Boolean {
        val ot = gameObj?.optString("open_time").orEmpty()
        val openTime = parseTime(ot) ?: return false
        // A bid for a later day is still ahead of that day's open time; otherwise the time of day
        // is compared.
        val bidDate = runCatching { LocalDate.parse(etDate.text.toString(), DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrNull()
        // Only a strictly later date skips the check. Today, an earlier date, or an unparseable
        // field all fall through to comparing the current time of day.
        if (bidDate != null && bidDate.isAfter(LocalDate.now())) return false
        // With open_time "10:00" and a clock reading of 10:05, this returns true and the Open bid
        // is refused.
        return LocalTime.now().isAfter(openTime)
    }
    /* ============================================================ */
    /* ---------- submit ---------- */
    private fun submitBids() {
        // Starline games skip this check entirely, and Close bids are not checked against any time
        // here.
        if (!isStarline) {
            val openSelected = rbOpen.isChecked
            if (openSelected && hasOpenTimePassed()) {
                Snackbar.make(root, "Open time has passed.", Snackbar.LENGTH_SHORT).show()
                return
            }
        }

        // Validate selection based on type
        val items = when (gameTitle) {
            "Half sangam" -> {
                if (selectedHalfOpenDigit.isNullOrBlank()) {
                    Snackbar.make(root, "Select open digit", Snackbar.LENGTH_LONG).show(); return
                }
                if (selectedHalfClosePana.isNullOrBlank()) {
                    Snackbar.make(root, "Select close panna", Snackbar.LENGTH_LONG).show(); return
                }
                // Half sangam yields a one-element list, so exactly one request is sent. The
                // payload builder reads the selected fields directly rather than this item.
                listOf(selectedHalfOpenDigit!!)  // close pana is added to the request body
            }
            "Full sangam" -> {
                if (selectedFullOpenPana.isNullOrBlank() || selectedFullClosePana.isNullOrBlank()) {
                    Snackbar.make(root, "Select both panna values", Snackbar.LENGTH_LONG).show(); return
                }
                listOf(selectedFullOpenPana!!)
            }
            else -> {
                if (selectedItems.isEmpty()) {
                    Snackbar.make(root, "Please select at least one digit.", Snackbar.LENGTH_LONG).show(); return
                }
                // Set iteration order becomes send order; each digit or pana is sent as a separate
                // request with the same points.
                selectedItems.toList()
            }
        }

        // Blank or non-numeric input gives null and shows the same minimum message as a value that
        // is too small. perPoint is the stake for each item, not a total.
        val perPoint = etPoints.text.toString().trim().toIntOrNull()
        if (perPoint == null || perPoint < Config.MIN_BID) {
            etPoints.error = "Min ${Config.MIN_BID}"; return
        }

        // A missing token reads as empty and is treated as logged out before any network work
        // starts.
        val token = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
            .getString("token", "") ?: ""
        if (token.isBlank()) { Snackbar.make(root, "Login again", Snackbar.LENGTH_LONG).show(); return }

        val url = if (isStarline)
            "https://bids.example/api/starline-bid"
        else
            "https://bids.example/api/bid"

        // The loader shown here is hidden only in finishAll, after every request has reported
        // back.
        loader.visibility = View.VISIBLE

        val queue = AppRequestQueue.of(this)

        // 1) Compose one JSONObject per request
        fun buildItemPayload(i: String): JSONObject {
            val body = JSONObject().apply {
                // game_id falls back to -1 when the game JSON has no id key.
                put("game_id", gameObj?.optInt("id", -1))
                // Jodi digit is sent as "DOUBLE DIGIT"; other titles are upper-cased, so "Single
                // pana" becomes "SINGLE PANA".
                put("game_type", if (gameTitle == "Jodi digit") "DOUBLE DIGIT" else gameTitle.uppercase())
                put("points", perPoint)
                put("bid_date", etDate.text.toString())

                if (isStarline) {
                    // ---- STARLINE MODE ----
                    put("digit", i)                      // send each selected digit
                    // sangam games also send the close pana
                    if (gameTitle == "Half sangam" || gameTitle == "Full sangam") {
                        put("pana", selectedHalfClosePana ?: selectedFullClosePana)
                    }
                    // Because apply is inline, this is a non-local return out of buildItemPayload
                    // itself, handing back the object being built.
                    return this@apply
                }

                // ---- REGULAR/JODI/SANGAM MODE ----
                if (gameTitle != "Full sangam") {
                    put("session", if (rbOpen.isChecked) "Open" else "Close")
                } else {
                    put("session", JSONObject.NULL)
                }

                // Sangam sends the open and close selections, other games send the item
                if (gameTitle == "Half sangam") {
                    put("digit", selectedHalfOpenDigit)
                    put("pana",  selectedHalfClosePana)
                    return this@apply
                }
                if (gameTitle == "Full sangam") {
                    put("digit", selectedFullOpenPana)
                    put("pana",  selectedFullClosePana)
                    return this@apply
                }

                // Digit / pana games (non-starline)
                put("digit", i)
            }
            return body
        }

        // 2) Send each item separately and report aggregate
        val total = items.size
        var completed = 0
        var anyFailure = false
        // Each success overwrites this, so the dialog shows the message from whichever successful
        // response arrives last.
        var successMessage = "Bid placed!"
        var lastError = "Some bids failed"

        // Runs once all responses are in. Any single failure shows only the last error text, even
        // if other items succeeded.
        fun finishAll() {
            loader.visibility = View.GONE
            if (anyFailure) {
                Snackbar.make(root, lastError, Snackbar.LENGTH_LONG).show()
            } else {
                AlertDialog.Builder(this)
                    .setTitle("Bid Status")
                    .setMessage(successMessage)
                    .setPositiveButton("OK") { d, _ -> d.dismiss(); finish() }
                    .setCancelable(false)
                    .show()
            }
        }

        // Every request is queued at once, and none waits for another to finish.
        items.forEach { item ->
            val payload = buildItemPayload(item)

            val req = object : StringRequest(
                Method.POST, url,
                { resp ->
                    val js = runCatching { JSONObject(resp) }.getOrNull()
                    // Success requires a JSON body with status true; plain text or a missing flag
                    // counts as a failure.
                    val ok = js?.optBoolean("status", false) == true
                    if (ok) {
                        // A missing or blank message keeps the previous text.
                        successMessage = js?.optString("message", successMessage)?.ifBlank { successMessage } ?: successMessage
                    } else {
                        anyFailure = true
                        lastError = js?.optString("message", "Unexpected response for $item")
                            ?.ifBlank { "Unexpected response for $item" } ?: "Unexpected response for $item"
                    }
                    // Both callbacks count toward total, so finishAll runs after the last response
                    // whatever its outcome.
                    completed++
                    if (completed == total) finishAll()
                },
                { err ->
                    anyFailure = true
                    // The error body is decoded as UTF-8 and checked for a message field. If that
                    // is missing or not JSON, Volley's own message or a per-item fallback is used.
                    val raw = err.networkResponse?.data?.toString(Charsets.UTF_8)
                    lastError = runCatching { JSONObject(raw ?: "").optString("message") }.getOrNull()
                        ?.takeIf { it.isNotBlank() } ?: (err.message ?: "An error occurred for $item")
                    completed++
                    if (completed == total) finishAll()
                }
            ) {
                override fun getBodyContentType(): String = "application/json; charset=utf-8"
                // The payload built above is serialised here; Kotlin's toByteArray defaults to
                // UTF-8, matching the declared charset.
                override fun getBody(): ByteArray = payload.toString().toByteArray()

                // The token from preferences is sent as a bearer credential on each request.
                override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                    "Authorization" to "Bearer $token",
                    "Accept" to "application/json",
                    "Content-Type" to "application/json"
                )
            }

            queue.add(req)
        }
    }


    /* ============================================================ */
    /* ---------- digit grid ---------- */
    private inner class DigitAdapter(private val list: List<String>) :
        RecyclerView.Adapter<DigitAdapter.VH>() {

        /**
         * Inflates the platform one-line item and centers its text; the grid manager arranges
         * these in five columns.
         */
        override fun onCreateViewHolder(p: ViewGroup, v: Int) =
            VH(LayoutInflater.from(p.context).inflate(android.R.layout.simple_list_item_1, p, false).also {
                it.findViewById<TextView>(android.R.id.text1).apply {
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textSize = 16f
                }
            })

        override fun getItemCount() = list.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val item = list[pos]
            val selected = selectedItems.contains(item)
            h.tv.text = item
            // Appearance comes from selectedItems on every bind, so recycled views show the
            // correct state.
            h.itemView.setBackgroundResource(if (selected) R.drawable.bg_digit_selected else R.drawable.bg_digit_unselected)
            h.tv.setTextColor(ContextCompat.getColor(h.tv.context, if (selected) R.color.white else R.color.textPrimaryOnDark))
            h.itemView.setOnClickListener {
                // Toggles the value and rebinds only this cell. The set is the sole record of grid
                // picks and is read by submitBids.
                if (selectedItems.contains(item)) selectedItems.remove(item) else selectedItems.add(item)
                notifyItemChanged(pos)
            }
        }

        /**
         * Caches the platform text view so each bind avoids another lookup.
         */
        inner class VH(v: View) : RecyclerView.ViewHolder(v) { val tv: TextView = v.findViewById(android.R.id.text1) }
    }
}
