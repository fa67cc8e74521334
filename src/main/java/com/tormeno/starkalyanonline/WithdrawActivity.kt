/*
 * Runs the withdrawal screen: it shows the user's funds, fills a spinner with the user's saved
 * payment details, and lets them pick an amount in steps of 100 before posting a withdraw request.
 * onCreate binds the views, starts two authenticated GET requests and a config load, and each
 * result arrives later in a callback that writes fields or views. handleWithdraw checks the
 * amount, the chosen method and the time window in that order, then hands off to
 * performWithdrawRequest. The spinner labels in paymentItems are the keys of paymentMap, so both
 * must be filled together.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
import java.util.Calendar

class WithdrawActivity : BaseActivity() {

    private lateinit var backButton: ImageView
    private lateinit var tvCurrentPoints: TextView
    private lateinit var btnDecrement: MaterialButton
    private lateinit var btnIncrement: MaterialButton
    private lateinit var etAmount: TextInputEditText
    private lateinit var tilAmount: TextInputLayout
    private lateinit var spinnerMethods: Spinner
    private lateinit var btnSubmit: MaterialButton
    private lateinit var btnHistory: MaterialButton

    /**
     * Shown in the header once the user response parses, and stays 0 if it never does.
     */
    private var currentPoints: Int = 0
    /**
     * These three start from Config defaults and are replaced in the loadConfig callback, so
     * validation uses whichever values are current when Submit is tapped.
     */
    private var withdrawMinimum: Int = Config.WITHDRAW_MINIMUM
    private var openTime: String = Config.WITHDRAW_OPEN_TIME
    private var closeTime: String = Config.WITHDRAW_CLOSE_TIME

    /**
     * Backs the spinner adapter in display order, and falls back to a single placeholder label
     * when no method is set.
     */
    private val paymentItems = mutableListOf<String>()
    // label -> payment detail sent as transfer_to
    private val paymentMap = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)

        backButton = findViewById(R.id.backButton)
        backButton.setOnClickListener { finish() }

        tvCurrentPoints = findViewById(R.id.tv_current_points)
        btnDecrement = findViewById(R.id.btn_decrement)
        btnIncrement = findViewById(R.id.btn_increment)
        etAmount = findViewById(R.id.et_amount)
        tilAmount = findViewById(R.id.til_amount)
        spinnerMethods = findViewById(R.id.spinner_methods)
        btnSubmit = findViewById(R.id.btn_submit_withdraw)
        btnHistory = findViewById(R.id.btn_withdraw_history)

        // Initial hints (will be updated after config load)
        tilAmount.hint = "Min Rs $withdrawMinimum"

        // Each fetch reads the token on its own and closes the screen if it is missing, so both
        // checks can fire on the same launch.
        fetchUserFunds()
        fetchPaymentDetails()

        // Points increment/decrement logic
        btnDecrement.setOnClickListener {
            val raw = etAmount.text.toString().trim()
            if (raw.isEmpty()) return@setOnClickListener
            val value = raw.toInt()
            // Lowers the amount only if the result stays at or above the minimum. With a minimum
            // of 500, 600 becomes 500, but 550 is left unchanged because 550 < 600.
            if (value >= withdrawMinimum + 100) {
                etAmount.setText((value - 100).toString())
            }
        }

        btnIncrement.setOnClickListener {
            val raw = etAmount.text.toString().trim()
            if (raw.isEmpty()) {
                // An empty field jumps straight to the minimum instead of to 100.
                etAmount.setText(withdrawMinimum.toString())
            } else {
                val value = raw.toInt()
                // Adds 100 to any entered value, for example 500 becomes 600.
                etAmount.setText((value + 100).toString())
            }
        }

        btnSubmit.setOnClickListener {
            handleWithdraw()
        }

        btnHistory.setOnClickListener {
            startActivity(Intent(this, WithdrawHistoryActivity::class.java))
        }

        // Runs after the listeners are set, so the callback only refreshes the limits, the hint
        // and the time label.
        loadConfig()
    }

    private fun loadConfig() {
        // Once config is available, the block copies the loaded limits into the fields that
        // handleWithdraw reads.
        Config.ensureLoaded(this) {
            withdrawMinimum = Config.WITHDRAW_MINIMUM
            openTime = Config.WITHDRAW_OPEN_TIME
            closeTime = Config.WITHDRAW_CLOSE_TIME

            tilAmount.hint = "Min Rs $withdrawMinimum"
            // The time label is written only here, so it stays at its layout text until config
            // loads.
            findViewById<TextView>(R.id.tv_withdraw_time).text =
                "Withdrawal Time: $openTime to $closeTime"
        }
    }

    private fun fetchUserFunds() {
        // The login token comes from the app's private preferences and is sent as a Bearer header.
        val token = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE).getString("token", null)
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val queue = AppRequestQueue.of(this)
        val req = object : StringRequest(
            Request.Method.GET,
            "https://backend.example/api/user",
            Response.Listener { resp ->
                try {
                    val root = JSONObject(resp)
                    val user = root.getJSONObject("user")
                    // A missing funds key gives 0, but a missing user object throws and shows the
                    // parse toast.
                    currentPoints = user.optInt("funds", 0)
                    tvCurrentPoints.text = "Current Points: $currentPoints"
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Failed to parse user data", Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                // Any Volley error, whether a timeout or a rejected token, sends the user back to
                // login and closes this screen.
                it.printStackTrace()
                Toast.makeText(this, "Network error. Please log in again.", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("Authorization" to "Bearer $token")
        }
        queue.add(req)
    }

    private fun fetchPaymentDetails() {
        val token = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE).getString("token", null)
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val queue = AppRequestQueue.of(this)
        val req = object : StringRequest(
            Request.Method.GET,
            "https://backend.example/api/get-paymentdetails",
            Response.Listener { resp ->
                try {
                    val root = JSONObject(resp)
                    if (root.optBoolean("status", false)) {
                        val info = root.getJSONObject("payment_details")
                        // Clearing both collections first keeps a repeated response from
                        // duplicating entries.
                        paymentItems.clear(); paymentMap.clear()

                        // Order: Bank, Google Pay, PhonePe, Paytm
                        if (!info.isNull("acccount_number")) {
                            val v = info.getString("acccount_number")
                            if (v != "null" && v.isNotBlank()) {
                                val key = "Bank: $v"
                                paymentItems += key; paymentMap[key] = v
                            }
                        }
                        if (!info.isNull("google_pay")) {
                            val v = info.getString("google_pay")
                            if (v != "null" && v.isNotBlank()) {
                                val key = "Google Pay: $v"
                                paymentItems += key; paymentMap[key] = v
                            }
                        }
                        if (!info.isNull("phone_pay")) {
                            val v = info.getString("phone_pay")
                            if (v != "null" && v.isNotBlank()) {
                                val key = "PhonePe: $v"
                                paymentItems += key; paymentMap[key] = v
                            }
                        }
                        if (!info.isNull("paytm")) {
                            val v = info.getString("paytm")
                            if (v != "null" && v.isNotBlank()) {
                                val key = "Paytm: $v"
                                paymentItems += key; paymentMap[key] = v
                            }
                        }

                        // The placeholder has no paymentMap entry, and handleWithdraw rejects it
                        // by its exact text.
                        if (paymentItems.isEmpty()) {
                            paymentItems += "No methods configured"
                        }
                        // The adapter shows paymentItems as it is now, so later changes to the
                        // list need a new adapter or a notify call.
                        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, paymentItems)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerMethods.adapter = adapter
                    } else {
                        Toast.makeText(this, "Failed to load methods", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                it.printStackTrace()
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("Authorization" to "Bearer $token")
        }
        queue.add(req)
    }

    private fun handleWithdraw() {
        val raw = etAmount.text.toString().trim()
        // Text that is not a number becomes 0 and is rejected as not positive.
        val amount = raw.toIntOrNull() ?: 0
        if (amount <= 0) {
            Toast.makeText(this, "Enter a positive amount", Toast.LENGTH_SHORT).show(); return
        }
        if (amount < withdrawMinimum) {
            Toast.makeText(this, "Minimum withdraw is Rs $withdrawMinimum", Toast.LENGTH_SHORT).show(); return
        }
        // Before the payment response arrives the spinner has no adapter, so the label is empty.
        // It is then not found in paymentMap and gives the invalid-method toast.
        val selectedLabel = spinnerMethods.selectedItem?.toString().orEmpty()
        if (selectedLabel == "No methods configured") {
            Toast.makeText(this, "No withdrawal methods available", Toast.LENGTH_SHORT).show(); return
        }
        // The return inside run exits handleWithdraw itself, not just the block.
        val transferTo = paymentMap[selectedLabel] ?: run {
            Toast.makeText(this, "Invalid withdrawal method", Toast.LENGTH_SHORT).show(); return
        }
        if (!isWithinTimeWindow()) {
            Toast.makeText(this, "Withdraw time is closed.", Toast.LENGTH_SHORT).show(); return
        }
        performWithdrawRequest(amount, transferTo)
    }

    private fun isWithinTimeWindow(): Boolean {
        // Block all day on Sunday
        val cal = Calendar.getInstance()
        // Uses the device's local calendar, so Sunday closes the window the whole day whatever the
        // configured times.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) return false

        // If either time fails to parse, the window is treated as closed.
        val open = parseTimeToToday(openTime) ?: return false
        val close = parseTimeToToday(closeTime) ?: return false
        val now = Calendar.getInstance()

        // Calendar values compare by instant. For 10:00–18:00, 12:00 is inside. For 22:00–01:00
        // the window wraps past midnight: 23:30 passes now >= open, 00:30 passes now <= close, and
        // 12:00 passes neither.
        return if (open <= close) {
            now >= open && now <= close
        } else {
            // Crosses midnight (e.g., 10 PM - 1 AM)
            now >= open || now <= close
        }
    }

    private fun parseTimeToToday(t: String): Calendar? {
        // The formats are tried in order with strict parsing, and the first success wins. "10:00
        // PM" matches "hh:mm a", while "22:00" fails the first three and matches "HH:mm".
        // Locale.US keeps the AM/PM markers in English.
        val candidates = listOf("hh:mm a", "h:mm a", "HH:mm:ss", "HH:mm")
        for (fmt in candidates) {
            try {
                val sdf = java.text.SimpleDateFormat(fmt, java.util.Locale.US).apply { isLenient = false }
                val d = sdf.parse(t.trim()) ?: continue
                val c = Calendar.getInstance().apply { time = d }
                // Copies only the hour, minute and second onto today's date, so the result can be
                // compared with the current instant on the same day.
                val today = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY))
                    set(Calendar.MINUTE, c.get(Calendar.MINUTE))
                    set(Calendar.SECOND, c.get(Calendar.SECOND))
                    set(Calendar.MILLISECOND, 0)
                }
                // Returns on the first format that parses, and any exception moves on to the next
                // format.
                return today
            } catch (_: Exception) { /* try next format */ }
        }
        return null
    }

    private fun performWithdrawRequest(amount: Int, transferTo: String) {
        val token = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE).getString("token", null)
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show()
            finish(); return
        }
        val queue = AppRequestQueue.of(this)
        // Volley sends these as form-encoded POST fields through getParams.
        val params = hashMapOf(
            "amount" to amount.toString(),
            "transfer_to" to transferTo
        )
        val req = object : StringRequest(
            Method.POST,
            "https://backend.example/api/withdraw-request",
            Response.Listener { resp ->
                try {
                    val root = JSONObject(resp)
                    val msg = root.optString("message", "Request completed")
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    // Closes the screen on any response that parses as JSON and shows the server's
                    // message, or the default text if there is none.
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                it.printStackTrace()
                // The screen stays open on failure, so the user can submit again.
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getHeaders() = hashMapOf("Authorization" to "Bearer $token")
            override fun getParams() = params
        }
        queue.add(req)
    }
}
