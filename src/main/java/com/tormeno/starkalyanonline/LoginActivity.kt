/*
 * Handles sign-in: it checks the phone and password fields, posts them as JSON, and saves the
 * returned token in shared preferences. It then fetches the user profile with that token as a
 * bearer header and opens either the dashboard or the daily market screen, depending on the
 * profile's status flag. When a saved token already exists, onCreate skips the form and goes
 * straight to that profile fetch. The loader overlay stays up through both requests and is hidden
 * before each toast or navigation.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    private lateinit var etPhone: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var tvForgotPassword: TextView
    private lateinit var btnSignUp: Button
    private lateinit var loaderOverlay: FrameLayout
    private lateinit var whatsappBtn: FloatingActionButton

    /**
     * Only holds the token under PREF_KEY_TOKEN, which is written after a successful login, read
     * here at startup and removed when the profile fetch fails.
     */
    private lateinit var prefs: SharedPreferences

    companion object {
        private const val PREFS_NAME = "StarKalyanPrefs"
        private const val PREF_KEY_TOKEN = "token"
        private const val BASE_URL = "https://backend.example/api/"
        private const val LOGIN_ENDPOINT = "login"
        private const val GET_USER_ENDPOINT = "user"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_StarKalyan_NoActionBar)
        setContentView(R.layout.activity_login)

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        etPhone = findViewById(R.id.etPhone)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)
        tvForgotPassword = findViewById(R.id.tvForgotPassword)
        btnSignUp = findViewById(R.id.btnSignUp)
        loaderOverlay = findViewById(R.id.loaderOverlay)
        whatsappBtn = findViewById(R.id.fabWhatsApp)

        Config.ensureLoaded(this) { }
        // Config.WHATSAPP is read when the button is tapped, not when the listener is set, so it
        // uses whatever value Config holds at that moment.
        whatsappBtn.setOnClickListener {
            if (!WhatsAppHelper.openChat(this, Config.WHATSAPP)) {
                Log.d("LoginActivity", Config.WHATSAPP)
                Toast.makeText(this, "WhatsApp number not available", Toast.LENGTH_SHORT).show()
            }
        }

        // Password IME "Done" triggers login
        etPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                true
            } else false
        }

        btnLogin.setOnClickListener { attemptLogin() }
        tvForgotPassword.setOnClickListener { startActivity(Intent(this, ForgotPasswordActivity::class.java)) }
        btnSignUp.setOnClickListener { startActivity(Intent(this, RegistrationActivity::class.java)) }

        // Auto-login if token exists
        prefs.getString(PREF_KEY_TOKEN, null)?.takeIf { it.isNotBlank() }?.let {
            showLoader(true)
            fetchUserAndRoute(it)
        }
    }

    private fun attemptLogin() {
        etPhone.error = null
        etPassword.error = null

        val phone = etPhone.text.toString().trim()
        val password = etPassword.text.toString().trim()

        // Both checks always run, and the phone check runs second, so it decides the focus. If
        // both fields are empty, both show errors but focus lands on etPhone.
        var focusView: View? = null
        var cancel = false

        when {
            TextUtils.isEmpty(password) -> {
                etPassword.error = "This field is required"
                focusView = etPassword
                cancel = true
            }
            // Length is counted after trimming, so "  abc " counts as 3 characters and is
            // rejected.
            password.length < 4 -> {
                etPassword.error = "Password must be at least 4 characters"
                focusView = etPassword
                cancel = true
            }
        }

        when {
            TextUtils.isEmpty(phone) -> {
                etPhone.error = "This field is required"
                focusView = etPhone
                cancel = true
            }
            // matches needs the whole string to be exactly ten digits, so "+919876543210" and an
            // 11-digit number both fail.
            !Regex("\\d{10}").matches(phone) -> {
                etPhone.error = "Enter a valid 10-digit number"
                focusView = etPhone
                cancel = true
            }
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            performLoginRequest(phone, password)
        }
    }

    /** POST /api/login -> { "token": "..." } */
    private fun performLoginRequest(phoneValue: String, passwordValue: String) {
        // From here the loader stays visible through the login request and the profile request
        // that follows. It is hidden only on a failure or inside the navigate methods.
        showLoader(true)
        val url = "$BASE_URL$LOGIN_ENDPOINT"

        val loginRequest = object : StringRequest(
            Method.POST, url,
            Response.Listener<String> { response ->
                try {
                    val json = JSONObject(response)
                    // A missing or blank "token" shows "Invalid credentials". A response that
                    // isn't JSON throws and falls into the catch below.
                    val token = json.optString("token", "")
                    if (token.isNotBlank()) {
                        // The token is saved before the profile check. If that check then fails,
                        // handleProfileRoutingFailure removes it again, so a bad token is not
                        // reused at the next launch.
                        prefs.edit().putString(PREF_KEY_TOKEN, token).apply()
                        fetchUserAndRoute(token)
                    } else {
                        showLoader(false)
                        Toast.makeText(this, "Invalid credentials", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    showLoader(false)
                    Toast.makeText(this, "Login failed. Try again.", Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                showLoader(false)
                Toast.makeText(this, "Login error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getBodyContentType(): String = "application/json; charset=utf-8"
            // The body is built when Volley sends the request, from the trimmed phone and password
            // captured by attemptLogin.
            override fun getBody(): ByteArray {
                val body = JSONObject().apply {
                    put("phone", phoneValue)
                    put("password", passwordValue)
                }
                return body.toString().toByteArray(Charsets.UTF_8)
            }
        }
        AppRequestQueue.of(this).add(loginRequest)
    }

    /** GET /api/user (Authorization: Bearer <token>) then route */
    private fun fetchUserAndRoute(token: String) {
        val url = "$BASE_URL$GET_USER_ENDPOINT"

        val request = object : StringRequest(
            Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    // getJSONObject throws if "user" is missing, and that goes to the failure
                    // handler. A missing "status" defaults to false, which routes to
                    // MarketDailyActivity.
                    val user = JSONObject(response).getJSONObject("user")
                    val name = user.optString("name")
                    val phone = user.optString("phone")
                    val status = user.optBoolean("status", false)
                    if (status) navigateToDashboard() else navigateToMarketDaily(name, phone)
                } catch (e: Exception) { handleProfileRoutingFailure("Unable to open your profile.") }
            },
            Response.ErrorListener {
                handleProfileRoutingFailure("Unable to open your profile.")
            }
        ) {
            // The token travels only in this header. The login request has no Authorization
            // header.
            override fun getHeaders(): MutableMap<String, String> =
                mutableMapOf("Authorization" to "Bearer $token", "Accept" to "application/json")
        }

        AppRequestQueue.of(this).add(request)
    }

    private fun handleProfileRoutingFailure(message: String) {
        // This runs for network errors and for bad profile JSON alike. Either way the token is
        // dropped, whether it came from a fresh login or from storage.
        prefs.edit().remove(PREF_KEY_TOKEN).apply()
        showLoader(false)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun showLoader(show: Boolean) {
        loaderOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun navigateToDashboard() {
        showLoader(false)
        val intent = Intent(this, DashboardActivity::class.java).apply {
            // These flags make the dashboard the root of a new task, and finish() also ends this
            // activity, so Back cannot return to the login screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    private fun navigateToMarketDaily(name: String, phone: String) {
        showLoader(false)
        val intent = Intent(this, MarketDailyActivity::class.java).apply {
            // optString gives empty strings when name or phone is missing, so these extras are
            // never null.
            putExtra(MarketDailyActivity.EXTRA_USER_NAME, name)
            putExtra(MarketDailyActivity.EXTRA_USER_PHONE, phone)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
}
