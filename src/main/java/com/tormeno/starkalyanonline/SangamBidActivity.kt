/*
 * Lets the user place a Half sangam or Full sangam bid for one game and posts it as JSON to a bid
 * endpoint. onCreate binds the views, reads the title, starline flag and game JSON from the
 * intent, fills in the date and sets up the form. The title read there decides which panna pickers
 * and session controls are shown. Picks made in choosePana and digits copied in validate live in
 * the activity's string fields, which buildRequestBody reads, so submitBid must run validate
 * before building the body. The server's reply or error goes through messageFrom and is shown in a
 * dialog or snackbar.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.volley.toolbox.StringRequest
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

class SangamBidActivity : BaseActivity() {

    /**
     * Anchor view for every snackbar in this screen.
     */
    private lateinit var root: View
    private lateinit var etDate: EditText
    private lateinit var radioSession: RadioGroup
    private lateinit var rbOpen: RadioButton
    private lateinit var rbClose: RadioButton
    private lateinit var etDigit: EditText
    private lateinit var btnPrimaryPana: Button
    private lateinit var btnSecondaryPana: Button
    private lateinit var tvPrimaryLabel: TextView
    private lateinit var tvSecondaryLabel: TextView
    private lateinit var tvPrimarySelected: TextView
    private lateinit var tvSecondarySelected: TextView
    private lateinit var tvSessionLabel: TextView
    private lateinit var etPoints: EditText
    private lateinit var loader: View

    private var titleGame = ""
    private var gameJson = ""
    private var isStarline = false
    private var session = "Open" // for Half Sangam
    /**
     * User picks: the panna strings are set only by the choosePana dialog, and the digit strings
     * only by validate.
     */
    private var openDigit = ""
    private var closeDigit = ""
    private var openPana = ""
    private var closePana = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sangam_bid)

        // bindViews must run first because readIntent's snackbar needs root. setupUi must follow
        // readIntent because it branches on titleGame.
        bindViews()
        readIntent()
        setupDate()
        setupUi()

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvToolbarTitle).text = titleGame
        findViewById<Button>(R.id.btnSubmit).setOnClickListener { submitBid() }
    }

    private fun bindViews() {
        root = findViewById(R.id.rootSangam)
        etDate = findViewById(R.id.etDate)
        radioSession = findViewById(R.id.radioSession)
        rbOpen = findViewById(R.id.rbOpen)
        rbClose = findViewById(R.id.rbClose)
        etDigit = findViewById(R.id.etHalfDigit)
        // The primary button and labels are bound to the close-panna views and the secondary ones
        // to the open-panna views. setupUi and syncHalfSangamLabels relabel them per game, so
        // these ids don't say which panna they end up holding.
        btnPrimaryPana = findViewById(R.id.btnSelectClosePana)
        btnSecondaryPana = findViewById(R.id.btnSelectOpenPana)
        tvPrimaryLabel = findViewById(R.id.tvClosePannaLabel)
        tvSecondaryLabel = findViewById(R.id.tvOpenPannaLabel)
        tvPrimarySelected = findViewById(R.id.tvClosePanaSelected)
        tvSecondarySelected = findViewById(R.id.tvOpenPanaSelected)
        tvSessionLabel = findViewById(R.id.tvChooseSessionLabel)
        etPoints = findViewById(R.id.etPoints)
        loader = findViewById(R.id.loaderOverlay)
    }

    private fun readIntent() {
        // Title checks elsewhere are exact and case-sensitive. setupUi treats any title but "Full
        // sangam" as half, while validate and buildRequestBody treat any title but "Half sangam"
        // as full.
        titleGame = intent.getStringExtra("title") ?: "Half sangam"
        isStarline = intent.getBooleanExtra("starline", false)
        gameJson = intent.getStringExtra("gamedata") ?: ""
        if (gameJson.isBlank()) {
            Snackbar.make(root, "Missing game data", Snackbar.LENGTH_LONG).show()
            finish()
        }
    }

    private fun setupDate() {
        // Preset to today in dd/MM/yyyy, the same pattern hasOpenTimePassed parses back.
        etDate.setText(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()))
        findViewById<View>(R.id.tilDate).setOnClickListener {
            val picker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Choose date")
                .build()
            picker.addOnPositiveButtonClickListener {
                // The selection is UTC midnight of the picked day, so it is formatted in UTC.
                etDate.setText(
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))
                )
            }
            picker.show(supportFragmentManager, "date")
        }
    }

    private fun setupUi() {
        // The half-sangam digit is a single character.
        etDigit.filters = arrayOf(InputFilter.LengthFilter(1))

        // Full sangam uses both pickers: primary for the open panna, secondary for the close
        // panna. The session and digit inputs are hidden.
        if (titleGame == "Full sangam") {
            tvSessionLabel.visibility = View.GONE
            radioSession.visibility = View.GONE
            findViewById<View>(R.id.tilHalfDigit).visibility = View.GONE

            tvPrimaryLabel.text = "Open Panna"
            btnPrimaryPana.text = "Choose Open Panna"
            tvPrimarySelected.text = "Selected Open Panna:"

            tvSecondaryLabel.visibility = View.VISIBLE
            btnSecondaryPana.visibility = View.VISIBLE
            tvSecondarySelected.visibility = View.VISIBLE
            tvSecondaryLabel.text = "Close Panna"
            btnSecondaryPana.text = "Choose Close Panna"
            tvSecondarySelected.text = "Selected Close Panna:"
            btnPrimaryPana.setOnClickListener { choosePana(true) }
            btnSecondaryPana.setOnClickListener { choosePana(false) }
        } else {
            // For half sangam, toggling the radio group updates session and relabels the primary
            // picker.
            radioSession.setOnCheckedChangeListener { _, checkedId ->
                session = if (checkedId == R.id.rbOpen) "Open" else "Close"
                syncHalfSangamLabels()
            }
            // Reads the layout's current checked state so session and labels are correct before
            // any toggle fires the listener.
            session = if (rbOpen.isChecked) "Open" else "Close"
            syncHalfSangamLabels()
            btnPrimaryPana.setOnClickListener { choosePana(true) }
            tvSecondaryLabel.visibility = View.GONE
            btnSecondaryPana.visibility = View.GONE
            tvSecondarySelected.visibility = View.GONE
        }
    }

    private fun syncHalfSangamLabels() {
        // In the Open session the user types the open digit and picks the close panna, and in
        // Close it is the reverse. For example, Close gives the hint "Close Digit" and a picker
        // labelled "Open Panna", showing openPana.
        val chooseOpenOnFirst = session == "Open"
        etDigit.hint = if (chooseOpenOnFirst) "Open Digit" else "Close Digit"
        tvPrimaryLabel.text = if (chooseOpenOnFirst) "Close Panna" else "Open Panna"
        btnPrimaryPana.text = if (chooseOpenOnFirst) "Choose Close Panna" else "Choose Open Panna"
        tvPrimarySelected.text =
            if (chooseOpenOnFirst) "Selected Close Panna: $closePana" else "Selected Open Panna: $openPana"
    }

    private fun choosePana(isPrimary: Boolean) {
        // The full-sangam primary picker lists open pannas and the secondary lists close pannas.
        // Half sangam uses halfSangamDigits in both sessions.
        val options = when {
            titleGame == "Full sangam" && isPrimary -> Config.fullSangamOpen
            titleGame == "Full sangam" -> Config.fullSangamClose
            else -> Config.halfSangamDigits
        }
        val display = options.toTypedArray()

        AlertDialog.Builder(this)
            .setTitle("Choose Panna")
            .setItems(display) { dialog, which ->
                val chosen = display[which]
                // The choice is stored the way the labels describe it. Half sangam writes to the
                // panna opposite the session. After a session switch, an earlier pick stays in the
                // other field and the label shows the field for the current session.
                when {
                    titleGame == "Full sangam" && isPrimary -> {
                        openPana = chosen
                        tvPrimarySelected.text = "Selected Open Panna: $openPana"
                    }
                    titleGame == "Full sangam" -> {
                        closePana = chosen
                        tvSecondarySelected.text = "Selected Close Panna: $closePana"
                    }
                    session == "Open" -> {
                        closePana = chosen
                        tvPrimarySelected.text = "Selected Close Panna: $closePana"
                    }
                    else -> {
                        openPana = chosen
                        tvPrimarySelected.text = "Selected Open Panna: $openPana"
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun submitBid() {
        if (!validate()) return

        val isFullSangam = titleGame == "Full sangam"

        // Full sangam is always blocked once open time passes. Half sangam is blocked only for
        // non-starline games with the Open radio checked.
        if (hasOpenTimePassed() && (isFullSangam || (!isStarline && rbOpen.isChecked))) {
            Snackbar.make(root, "Open time has passed.", Snackbar.LENGTH_SHORT).show()
            return
        }

        val prefs = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
        // A missing or blank token sends the user to login and closes this screen.
        val token = prefs.getString("token", "").orEmpty()
        if (token.isBlank()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        // validate has already confirmed the points text parses as an Int.
        val payload = buildRequestBody(etPoints.text.toString().trim().toInt())
        // Starline games post to a separate endpoint.
        val url = if (isStarline) "https://bids.example/api/starline-bid" else "https://bids.example/api/bid"

        loader.visibility = View.VISIBLE
        val req = object : StringRequest(
            Method.POST, url,
            { response ->
                loader.visibility = View.GONE
                // Shows the server's "message" if present, otherwise "Bid placed". Pressing OK
                // closes the screen.
                val msg = messageFrom(response, "Bid placed")
                AlertDialog.Builder(this)
                    .setTitle("Bid Status")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ -> finish() }
                    .show()
            },
            { error ->
                loader.visibility = View.GONE
                // The error body is null when no response came back, and then error.message is the
                // fallback.
                val msg = messageFrom(error.networkResponse?.data?.decodeToString(), error.message)
                Snackbar.make(root, msg, Snackbar.LENGTH_LONG).show()
            }
        ) {
            // Kotlin's toByteArray encodes as UTF-8, matching the declared content type.
            override fun getBody(): ByteArray = payload.toString().toByteArray()
            override fun getBodyContentType(): String = "application/json; charset=utf-8"
            override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                "Authorization" to "Bearer $token",
                "Accept" to "application/json",
                "Content-Type" to "application/json"
            )
        }
        AppRequestQueue.of(this).add(req)
    }

    private fun validate(): Boolean {
        // Blank or non-numeric text gives null and fails, as does any value below MIN_BID.
        val points = etPoints.text.toString().trim().toIntOrNull()
        if (points == null || points < Config.MIN_BID) {
            etPoints.error = "Min ${Config.MIN_BID}"
            return false
        }

        // Half sangam needs the typed digit plus the panna of the opposite session. The digit is
        // copied into openDigit or closeDigit for buildRequestBody, and the other digit field is
        // left unchanged.
        if (titleGame == "Half sangam") {
            val digit = etDigit.text.toString().trim()
            if (session == "Open") {
                if (digit.isBlank() || closePana.isBlank()) {
                    Snackbar.make(root, "Please fill all the fields.", Snackbar.LENGTH_SHORT).show()
                    return false
                }
                openDigit = digit
            } else {
                if (digit.isBlank() || openPana.isBlank()) {
                    Snackbar.make(root, "Please fill all the fields.", Snackbar.LENGTH_SHORT).show()
                    return false
                }
                closeDigit = digit
            }
        } else {
            if (openPana.isBlank() || closePana.isBlank()) {
                Snackbar.make(root, "Please fill all the fields.", Snackbar.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    private fun buildRequestBody(points: Int): JSONObject {
        val game = JSONObject(gameJson)
        // Falls back to -1 when the game JSON has no id.
        val gameId = game.optInt("id", -1)
        val body = JSONObject()
        body.put("game_id", gameId)
        // For example, "Half sangam" is sent as "HALF SANGAM".
        body.put("game_type", titleGame.uppercase(Locale.getDefault()))
        body.put("points", points)
        body.put("bid_date", etDate.text.toString())

        // Example: in the Open session with digit 5 and close panna "123", the body gets pana
        // "123", digit "5" and session "Open".
        if (titleGame == "Half sangam") {
            if (session == "Open") {
                body.put("pana", closePana)
                body.put("digit", openDigit)
            } else {
                body.put("pana", openPana)
                body.put("digit", closeDigit)
            }
            body.put("session", session)
        } else {
            // Full sangam sends a JSON null session, and the "digit" key carries the close panna.
            body.put("session", JSONObject.NULL)
            body.put("pana", openPana)
            body.put("digit", closePana)
        }
        return body
    }

    /**
     * For example, {"message":"Low balance"} yields "Low balance". A parsed body with a blank
     * message yields the fallback. A null raw becomes "", which JSONObject rejects, so the catch
     * also returns the fallback, or "Error" if the fallback is null.
     */
    private fun messageFrom(raw: String?, fallback: String?): String = try {
        JSONObject(raw ?: "").optString("message").ifBlank { fallback ?: "Error" }
    } catch (e: Exception) {
        fallback ?: "Error"
    }

    private fun hasOpenTimePassed(): Boolean {
        // optString gives "" for a missing key, which parseTime turns into null. Invalid JSON is
        // caught by runCatching. Either way, an unknown open time counts as not passed.
        val openTime = runCatching {
            JSONObject(gameJson).optString("open_time")
        }.getOrNull() ?: return false
        val open = parseTime(openTime) ?: return false
        // A bid for a later day picked in etDate is still ahead of that day's open time; otherwise
        // the time of day is compared against the device clock.
        val bidDate = runCatching { LocalDate.parse(etDate.text.toString(), DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrNull()
        if (bidDate != null && bidDate.isAfter(LocalDate.now())) return false
        // Example: open time 10:00 and device time 10:15 today returns true, so the bid is
        // refused.
        return LocalTime.now().isAfter(open)
    }

    private fun parseTime(raw: String): LocalTime? {
        val value = raw.trim()
        if (value.isEmpty()) return null
        // The patterns are tried in order and the first match wins. Because the input is
        // uppercased, "02:30 pm" becomes "02:30 PM", fails both 24-hour patterns and parses as
        // 14:30 with "hh:mm a".
        val patterns = listOf("H:mm", "H:mm:ss", "hh:mm a", "hh:mm:ss a")
        for (pattern in patterns) {
            val parsed = runCatching {
                LocalTime.parse(value.uppercase(Locale.US), DateTimeFormatter.ofPattern(pattern, Locale.US))
            }.getOrNull()
            if (parsed != null) return parsed
        }
        return null
    }
}
