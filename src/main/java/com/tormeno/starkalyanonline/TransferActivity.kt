/*
 * Lets the user send points to another account identified by a 10-digit phone number. onCreate
 * fills six quick-amount buttons from opts and shows the balance passed in the intent.
 * attemptTransfer checks the phone length, the minimum amount and the stored token, then posts a
 * JSON body with a bearer header. A loader overlay covers the screen until either listener runs,
 * and a JSON reply can update the shown balance.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONObject

class TransferActivity : BaseActivity() {

    /**
     * Entries pair by index with the six quick buttons, so opts needs at least as many entries as
     * there are buttons, or opts[i] throws.
     */
    private val opts = listOf(500, 1000, 2000, 5000, 10000, 15000)
    private val min = 1000
    private lateinit var quickBtns: List<MaterialButton>
    private lateinit var etPhone: TextInputEditText
    private lateinit var etPoints: TextInputEditText
    private lateinit var tvCurrent: TextView
    private lateinit var tvMinNote: TextView
    private lateinit var loader: FrameLayout
    /**
     * Lazy means the token is read once, on first use, and later changes to the stored value are
     * not seen by this activity.
     */
    private val token by lazy { getSharedPreferences("StarKalyanPrefs", Context.MODE_PRIVATE).getString("token", null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }

        etPhone = findViewById(R.id.etPhone)
        etPoints = findViewById(R.id.etPoints)
        tvCurrent = findViewById(R.id.tvCurrent)
        tvMinNote  = findViewById(R.id.tvMinNote)
        loader     = findViewById(R.id.loaderOverlay)

        quickBtns = listOf(R.id.btnQuick1,R.id.btnQuick2,R.id.btnQuick3,R.id.btnQuick4,R.id.btnQuick5,R.id.btnQuick6)
            .map { id -> findViewById<MaterialButton>(id) }
        // A tap overwrites the amount field with the button's value instead of adding to it.
        quickBtns.forEachIndexed { i,b -> b.text = opts[i].toString()
            b.setOnClickListener { etPoints.setText(opts[i].toString()) } }

        tvMinNote.text = "Minimum transferable points: $min"

        // -1 marks an absent extra; the balance text then keeps whatever the layout sets.
        intent.getIntExtra("current_points",-1).takeIf { it!=-1 }?.let {
            tvCurrent.text = "Current Points: $it"
        }

        findViewById<MaterialButton>(R.id.btnTransfer).setOnClickListener { attemptTransfer() }
    }

    /* ---------------- transfer logic ---------------- */
    private fun attemptTransfer() {
        val phone = etPhone.text?.toString()?.trim().orEmpty()
        // Empty, non-numeric or out-of-Int-range input becomes 0, which then fails the minimum
        // check.
        val amt   = etPoints.text?.toString()?.trim()?.toIntOrNull() ?: 0

        // Only the trimmed length is checked here.
        if (phone.length!=10) { etPhone.error="Enter 10-digit phone"; return }
        // With min at 1000, an amount of 999 is rejected and 1000 is accepted.
        if (amt<min)               { etPoints.error="Min $min"   ; return }
        // The token is checked after the fields, so field errors show even for a logged-out user.
        if (token.isNullOrEmpty()) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }

        // The overlay appears only once validation has passed. Both listeners hide it.
        loader.visibility = View.VISIBLE
        val body = JSONObject()
            .put("amount", amt)
            .put("phone", phone)
            .toString()

        val req = object: StringRequest(Request.Method.POST,
            "https://api.example/api/transfer-funds",
            StringRequest@{ resp ->
                loader.visibility = View.GONE
                // A reply that is not JSON is reported as an error, since it says nothing of the
                // transfer.
                val json = runCatching { JSONObject(resp) }.getOrNull()
                if (json == null) {
                    Toast.makeText(this, "Error: unexpected reply", Toast.LENGTH_LONG).show()
                    return@StringRequest
                }
                Toast.makeText(this, json.optString("message","Success"), Toast.LENGTH_LONG).show()
                // The balance changes only when the reply holds a user object with funds; a
                // missing funds value leaves the text unchanged.
                json.optJSONObject("user")?.optInt("funds",-1)?.takeIf{it!=-1}
                    ?.let{ tvCurrent.text="Current Points: $it" }
                // The amount field is cleared after any JSON reply, whatever its message says.
                etPoints.setText("")
            },
            { err ->
                loader.visibility = View.GONE
                // Volley routes network failures and non-2xx statuses here, not to the success
                // listener.
                Toast.makeText(this, "Error: ${err.message}", Toast.LENGTH_LONG).show()
            }) {
            // The body is serialized once, before sending, and encoded as UTF-8 to match the
            // declared content type.
            override fun getBody(): ByteArray = body.toByteArray(Charsets.UTF_8)
            override fun getBodyContentType() = "application/json; charset=utf-8"
            override fun getHeaders(): HashMap<String,String> = hashMapOf("Authorization" to "Bearer $token")
        }
        AppRequestQueue.of(this).add(req)
    }
}
