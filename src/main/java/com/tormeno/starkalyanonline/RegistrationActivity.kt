/*
 * Collects name, mobile and password and checks them on the device. Only when all of them pass
 * does it post them as JSON to the register endpoint, with an overlay covering the form. Success
 * and failure replies both go through handleReply. A token in the body is saved under the
 * preferences key the other screens read, and the login screen is started in a fresh task to route
 * it; otherwise the backend's message is toasted.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

class RegistrationActivity : BaseActivity() {

    private lateinit var tilName: TextInputLayout
    private lateinit var etName: EditText
    private lateinit var tilMobile: TextInputLayout
    private lateinit var etMobile: EditText
    private lateinit var tilPassword: TextInputLayout
    private lateinit var etPassword: EditText
    private lateinit var tilConfirmPassword: TextInputLayout
    private lateinit var etConfirmPassword: EditText
    private lateinit var btnRegister: Button
    private lateinit var tvLoginLink: TextView
    private lateinit var loaderOverlay: FrameLayout

    private lateinit var prefs: SharedPreferences

    /**
     * The preference file and key match the ones the deposit and withdraw history screens read the
     * token from.
     */
    companion object {
        private const val PREFS_NAME = "StarKalyanPrefs"
        private const val PREF_KEY_TOKEN = "token"
        private const val BASE_URL = "https://backend.example/api/"
        private const val REGISTER_ENDPOINT = "register"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated layout takes it.
        setTheme(R.style.Theme_StarKalyan_NoActionBar)
        setContentView(R.layout.activity_registration)

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        tilName = findViewById(R.id.tilName)
        etName = findViewById(R.id.etName)
        tilMobile = findViewById(R.id.tilMobile)
        etMobile = findViewById(R.id.etMobile)
        tilPassword = findViewById(R.id.tilPassword)
        etPassword = findViewById(R.id.etPassword)
        tilConfirmPassword = findViewById(R.id.tilConfirmPassword)
        etConfirmPassword = findViewById(R.id.etConfirmPassword)
        btnRegister = findViewById(R.id.btnRegister)
        tvLoginLink = findViewById(R.id.tvLoginLink)
        loaderOverlay = findViewById(R.id.loaderOverlay)

        btnRegister.setOnClickListener { attemptRegister() }
        // Finishing returns to the screen below in the back stack, which is the login screen when
        // sign-up was opened from there.
        tvLoginLink.setOnClickListener { finish() }
    }

    private fun attemptRegister() {
        // Errors from an earlier attempt are cleared first so only the current problems show.
        listOf(tilName, tilMobile, tilPassword, tilConfirmPassword).forEach { it.error = null }

        val name = etName.text.toString().trim()
        val phone = etMobile.text.toString().trim()
        val password = etPassword.text.toString().trim()
        val confirm = etConfirmPassword.text.toString().trim()

        // Fields are checked bottom-up, so focus ends on the first invalid field from the top.
        var focusView: View? = null
        if (confirm != password) {
            tilConfirmPassword.error = "Passwords do not match"
            focusView = etConfirmPassword
        }
        if (password.length < 4) {
            tilPassword.error = "Password must be at least 4 characters"
            focusView = etPassword
        }
        // matches needs the whole string to be ten digits, so "98765 43210" or a leading "+91" is
        // refused.
        if (!Regex("\\d{10}").matches(phone)) {
            tilMobile.error = "Enter a valid 10-digit number"
            focusView = etMobile
        }
        if (name.isEmpty()) {
            tilName.error = "This field is required"
            focusView = etName
        }

        if (focusView != null) focusView.requestFocus() else performRegisterRequest(name, phone, password)
    }

    /** POST /api/register -> { "token": "..." } */
    private fun performRegisterRequest(name: String, phone: String, password: String) {
        showLoader(true)
        val request = object : StringRequest(
            Method.POST, "$BASE_URL$REGISTER_ENDPOINT",
            Response.Listener<String> { response -> handleReply(response) },
            Response.ErrorListener { error -> handleReply(error.networkResponse?.data?.toString(Charsets.UTF_8)) }
        ) {
            // Both overrides replace Volley's form encoding: the fields go as one JSON object in
            // UTF-8.
            override fun getBodyContentType(): String = "application/json; charset=utf-8"
            override fun getBody(): ByteArray = JSONObject().apply {
                put("name", name)
                put("phone", phone)
                put("password", password)
            }.toString().toByteArray(Charsets.UTF_8)
        }
        AppRequestQueue.of(this).add(request)
    }

    /**
     * A token is stored and login takes over, routing it as it routes a stored token; anything
     * else shows the backend's message.
     */
    private fun handleReply(raw: String?) {
        showLoader(false)
        // Null raw text becomes "", which JSONObject rejects, so a missing or non-JSON body leaves
        // json null.
        val json = runCatching { JSONObject(raw ?: "") }.getOrNull()
        val token = json?.optString("token").orEmpty()
        if (token.isNotBlank()) {
            prefs.edit().putString(PREF_KEY_TOKEN, token).apply()
            startActivity(Intent(this, LoginActivity::class.java).apply {
                // Clearing the task removes this screen and everything under it, so back from the
                // next screen cannot return to the form.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        } else {
            val message = json?.optString("message").orEmpty().ifBlank { "Registration failed. Try again." }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showLoader(show: Boolean) {
        loaderOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }
}
