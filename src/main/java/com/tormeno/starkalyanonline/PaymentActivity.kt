/*
 * Loads, shows and saves a user's payout details: three UPI numbers or four bank-account fields,
 * shown as two switchable segments on one screen. onCreate binds every view, styles the UPI
 * segment and fetches the saved details with a bearer token read from shared preferences. The GET
 * response fills all seven fields, whichever segment is visible. Confirm checks only the active
 * segment's fields, then POSTs all seven trimmed values as form parameters and reloads them on
 * success. activeSegment is the shared state: switchToSegment writes it and updatePaymentDetails
 * reads it to choose the validation rule.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

class PaymentActivity : BaseActivity() {

    private lateinit var btnSegmentUpi: MaterialButton
    private lateinit var btnSegmentBank: MaterialButton
    private lateinit var backButton: ImageView
    private lateinit var layoutUpi: LinearLayout
    private lateinit var layoutBank: LinearLayout

    private lateinit var tilPhonepe: TextInputLayout
    private lateinit var etPhonepe: TextInputEditText
    private lateinit var tilGooglepay: TextInputLayout
    private lateinit var etGooglepay: TextInputEditText
    private lateinit var tilPaytm: TextInputLayout
    private lateinit var etPaytm: TextInputEditText

    private lateinit var tilAccName: TextInputLayout
    private lateinit var etAccName: TextInputEditText
    private lateinit var tilAccountNumber: TextInputLayout
    private lateinit var etAccountNumber: TextInputEditText
    private lateinit var tilIfsc: TextInputLayout
    private lateinit var etIfsc: TextInputEditText
    private lateinit var tilBankName: TextInputLayout
    private lateinit var etBankName: TextInputEditText

    private lateinit var btnConfirm: MaterialButton
    private lateinit var progressBar: ProgressBar

    /**
     * Holds "UPI" or "Bank". Any value other than "UPI" is handled as Bank, both in
     * switchToSegment and in validation.
     */
    private var activeSegment: String = "UPI"

    companion object {
        private const val PREFS = "StarKalyanPrefs"
        private const val KEY_TOKEN = "token"
        private const val BASE_URL = "https://payments-backend.example/api/"
        private const val GET_PAYMENT_DETAILS = "get-paymentdetails"
        private const val UPDATE_PAYMENT_DETAILS = "update-paymentdetails"

        /**
         * Returns null when no token was ever stored. Both network methods treat null and empty
         * alike: they show "Session expired", close the screen and send nothing.
         */
        fun getToken(ctx: Context): String? {
            return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_TOKEN, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        btnSegmentUpi = findViewById(R.id.btn_segment_upi)
        btnSegmentBank = findViewById(R.id.btn_segment_bank)
        backButton = findViewById<ImageView>(R.id.backButton)
        // Closes without saving, so edits that were not confirmed are dropped.
        backButton.setOnClickListener { finish() }

        layoutUpi = findViewById(R.id.layout_upi)
        layoutBank = findViewById(R.id.layout_bank)

        tilPhonepe = findViewById(R.id.til_phonepe)
        etPhonepe = findViewById(R.id.et_phonepe)
        tilGooglepay = findViewById(R.id.til_googlepay)
        etGooglepay = findViewById(R.id.et_googlepay)
        tilPaytm = findViewById(R.id.til_paytm)
        etPaytm = findViewById(R.id.et_paytm)

        tilAccName = findViewById(R.id.til_acc_name)
        etAccName = findViewById(R.id.et_acc_name)
        tilAccountNumber = findViewById(R.id.til_account_number)
        etAccountNumber = findViewById(R.id.et_account_number)
        tilIfsc = findViewById(R.id.til_ifsc)
        etIfsc = findViewById(R.id.et_ifsc)
        tilBankName = findViewById(R.id.til_bank_name)
        etBankName = findViewById(R.id.et_bank_name)

        btnConfirm = findViewById(R.id.btn_confirm)
        progressBar = findViewById(R.id.progress_loading)

        btnSegmentUpi.setOnClickListener { switchToSegment("UPI") }
        btnSegmentBank.setOnClickListener { switchToSegment("Bank") }

        // Must run after the lateinit views above are bound, or touching them throws
        // UninitializedPropertyAccessException. It makes the buttons and layouts match the initial
        // activeSegment before any tap.
        switchToSegment(activeSegment)

        // Started only after every EditText is bound, because the response handler writes into all
        // of them.
        fetchPaymentDetails()

        btnConfirm.setOnClickListener {
            updatePaymentDetails()
        }
    }

    /**
     * Changes only visibility, colours and the value of activeSegment. Text in the hidden segment
     * stays, so it is still read and sent on confirm.
     */
    private fun switchToSegment(segment: String) {
        activeSegment = segment

        val accentColor = resources.getColor(R.color.colorAccent, theme)
        val cardColor = resources.getColor(R.color.colorSurfaceLight, theme)
        val primaryDarkText = resources.getColor(R.color.colorPrimaryDark, theme)
        val primaryText = resources.getColor(R.color.textPrimaryOnDark, theme)
        val outlineColor = resources.getColorStateList(R.color.colorOutline, theme)

        // The selected button gets the accent fill, dark text and no stroke. The other gets the
        // surface fill, light text and a 1-pixel outline.
        if (segment == "UPI") {
            layoutUpi.visibility = View.VISIBLE
            layoutBank.visibility = View.GONE
            btnSegmentUpi.backgroundTintList = ColorStateList.valueOf(accentColor)
            btnSegmentUpi.setTextColor(primaryDarkText)
            btnSegmentUpi.strokeWidth = 0
            btnSegmentBank.backgroundTintList = ColorStateList.valueOf(cardColor)
            btnSegmentBank.setTextColor(primaryText)
            btnSegmentBank.strokeWidth = 1
            btnSegmentBank.strokeColor = outlineColor
        } else {
            layoutUpi.visibility = View.GONE
            layoutBank.visibility = View.VISIBLE
            btnSegmentBank.backgroundTintList = ColorStateList.valueOf(accentColor)
            btnSegmentBank.setTextColor(primaryDarkText)
            btnSegmentBank.strokeWidth = 0
            btnSegmentUpi.backgroundTintList = ColorStateList.valueOf(cardColor)
            btnSegmentUpi.setTextColor(primaryText)
            btnSegmentUpi.strokeWidth = 1
            btnSegmentUpi.strokeColor = outlineColor
        }
    }

    private fun fetchPaymentDetails() {
        val token = getToken(this)
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Hidden again either in the success listener's finally block or in the error listener, so
        // every outcome clears it.
        progressBar.visibility = View.VISIBLE

        val url = BASE_URL + GET_PAYMENT_DETAILS
        val request = object : StringRequest(
            Method.GET, url,
            { response ->
                try {
                    val obj = JSONObject(response)
                    // A missing "status" key counts as false, so the server's reply is treated as
                    // a failure.
                    if (obj.optBoolean("status", false)) {
                        // Throws if "payment_details" is absent. The catch below then reports it
                        // as a parse error.
                        val paymentDetails = obj.getJSONObject("payment_details")
                        runOnUiThread {
                            // Each field follows the same rule. A missing key or a JSON null makes
                            // isNull true and clears the field. The literal text "null" is also
                            // cleared. Example: {"phone_pay": null} gives "", {"phone_pay":
                            // "null"} gives "", and {"phone_pay": "98x"} gives "98x".
                            if (!paymentDetails.isNull("phone_pay")) {
                                val v = paymentDetails.getString("phone_pay")
                                etPhonepe.setText(if (v == "null") "" else v)
                            } else etPhonepe.setText("")

                            if (!paymentDetails.isNull("google_pay")) {
                                val v = paymentDetails.getString("google_pay")
                                etGooglepay.setText(if (v == "null") "" else v)
                            } else etGooglepay.setText("")

                            if (!paymentDetails.isNull("paytm")) {
                                val v = paymentDetails.getString("paytm")
                                etPaytm.setText(if (v == "null") "" else v)
                            } else etPaytm.setText("")

                            if (!paymentDetails.isNull("account_holder")) {
                                val v = paymentDetails.getString("account_holder")
                                etAccName.setText(if (v == "null") "" else v)
                            } else etAccName.setText("")

                            // This key is spelled the same as the one sent in getParams, so both
                            // must change together.
                            if (!paymentDetails.isNull("acccount_number")) {
                                val v = paymentDetails.getString("acccount_number")
                                etAccountNumber.setText(if (v == "null") "" else v)
                            } else etAccountNumber.setText("")

                            if (!paymentDetails.isNull("ifsc")) {
                                val v = paymentDetails.getString("ifsc")
                                etIfsc.setText(if (v == "null") "" else v)
                            } else etIfsc.setText("")

                            if (!paymentDetails.isNull("bank_name")) {
                                val v = paymentDetails.getString("bank_name")
                                etBankName.setText(if (v == "null") "" else v)
                            } else etBankName.setText("")
                        }
                    } else {
                        Toast.makeText(this, "Failed to load details", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Catches malformed JSON and the getJSONObject failure above. The finally
                    // block still hides the spinner.
                    e.printStackTrace()
                    Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show()
                } finally {
                    progressBar.visibility = View.GONE
                }
            },
            { error ->
                error.printStackTrace()
                progressBar.visibility = View.GONE
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
            }
        ) {
            // Built for each request from the token captured when this method ran.
            override fun getHeaders(): MutableMap<String, String> {
                val h = HashMap<String, String>()
                h["Authorization"] = "Bearer $token"
                return h
            }
        }

        // The request only runs later. Its result reaches the screen through the two listeners
        // above.
        AppRequestQueue.of(this).add(request)
    }

    private fun updatePaymentDetails() {
        val token = getToken(this)
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // All seven fields are read whichever segment is shown, and trimming turns whitespace-only
        // input into "".
        val phonePe = etPhonepe.text.toString().trim()
        val googlePay = etGooglepay.text.toString().trim()
        val paytm = etPaytm.text.toString().trim()
        val accHolder = etAccName.text.toString().trim()
        val accNumber = etAccountNumber.text.toString().trim()
        val ifsc = etIfsc.text.toString().trim()
        val bankName = etBankName.text.toString().trim()

        // In UPI mode at least one of the three numbers is needed. For example, only PhonePe
        // filled passes, and all three blank is rejected.
        if (activeSegment == "UPI") {
            if (phonePe.isEmpty() && googlePay.isEmpty() && paytm.isEmpty()) {
                Toast.makeText(this, "Enter at least one UPI number", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            // In Bank mode all four fields are needed. For example, a bank name of "   " trims to
            // "" and the request is rejected.
            if (accHolder.isEmpty() || accNumber.isEmpty() || ifsc.isEmpty() || bankName.isEmpty()) {
                Toast.makeText(this, "Fill all bank details", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Shown only after validation passes, so a rejected form never shows the spinner.
        progressBar.visibility = View.VISIBLE

        val url = BASE_URL + UPDATE_PAYMENT_DETAILS
        val request = object : StringRequest(
            Method.POST, url,
            { response ->
                try {
                    val obj = JSONObject(response)
                    runOnUiThread {
                        if (obj.optBoolean("status", false)) {
                            Toast.makeText(this, "Updated successfully", Toast.LENGTH_SHORT).show()
                            // Re-fetching replaces the fields with what the server now holds, and
                            // shows the spinner again until that GET finishes.
                            fetchPaymentDetails()
                        } else {
                            Toast.makeText(this, "Update failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show()
                    }
                } finally {
                    progressBar.visibility = View.GONE
                }
            },
            { error ->
                error.printStackTrace()
                progressBar.visibility = View.GONE
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
            }
        ) {
            // The same header as the fetch request, using the token read at the top of this
            // method.
            override fun getHeaders(): MutableMap<String, String> {
                val h = HashMap<String, String>()
                h["Authorization"] = "Bearer $token"
                return h
            }

            // Volley form-encodes these pairs as the POST body. Blank fields go as empty strings,
            // so a UPI-only save also sends empty bank fields. LinkedHashMap keeps the insertion
            // order shown.
            override fun getParams(): MutableMap<String, String> {
                val p = LinkedHashMap<String, String>()
                p["phone_pay"] = phonePe
                p["google_pay"] = googlePay
                p["paytm"] = paytm
                p["account_holder"] = accHolder
                // The key matches the one read in fetchPaymentDetails.
                p["acccount_number"] = accNumber
                p["ifsc"] = ifsc
                p["bank_name"] = bankName
                return p
            }
        }

        // Nothing on screen changes here until one of the listeners runs.
        AppRequestQueue.of(this).add(request)
    }
}
