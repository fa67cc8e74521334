/*
 * Shows a splash screen that waits for two independent events before deciding where to go: a
 * minimum display delay and a remote config load attempt. Each completion callback sets its flag
 * and calls maybeContinue. maybeContinue proceeds only once both flags are set, and
 * nextStepStarted ensures the session step runs once. If a token is stored, the activity sends a
 * GET to the session endpoint with a bearer header; without a token, or after any reply or error,
 * it opens LoginActivity and finishes. onDestroy drops the pending delay and cancels queued
 * requests.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class MainActivity : BaseActivity() {

    private lateinit var prefs: SharedPreferences
    /**
     * Bound to the main looper, so the delayed callback runs on the UI thread and may touch views.
     */
    private val splashHandler = Handler(Looper.getMainLooper())

    private var delayFinished = false
    private var configFinished = false
    /**
     * Set when the session step begins, so a later call to maybeContinue cannot start it a second
     * time.
     */
    private var nextStepStarted = false

    private lateinit var loadingText: TextView

    /**
     * Stays null unless a token exists, which is why onDestroy uses safe calls on it.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        setContentView(R.layout.activity_main)

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        loadingText = findViewById(R.id.tvLoading)
        loadingText.text = getString(R.string.splash_status)

        // 1) Start loading Remote Config (async)
        fetchRemoteConfig()

        // 2) Minimum splash display time
        splashHandler.postDelayed({
            delayFinished = true
            maybeContinue()
        }, MIN_SPLASH_DELAY)
    }

    private fun fetchRemoteConfig() {
        Config.ensureLoaded(this) { ok ->
            configFinished = true
            loadingText.text =
                if (ok) getString(R.string.splash_checking_status)
                else getString(R.string.splash_fallback_status)

            Log.d("Splash", "Config ready=$ok")
            maybeContinue()
        }
    }

    private fun maybeContinue() {
        // Need both: minimum splash time + config attempt finished
        if (!delayFinished || !configFinished) return
        if (nextStepStarted) return
        // Avoids starting navigation from a screen that is already closing.
        if (isFinishing) return

        nextStepStarted = true
        checkIfLoggedIn()
    }

    private fun checkIfLoggedIn() {
        val token = prefs.getString(PREF_KEY_TOKEN, null)

        if (!token.isNullOrBlank()) {
            verifySessionWithServer(token)
        } else {
            navigateToLogin()
        }
    }

    private fun verifySessionWithServer(token: String) {
        val successListener = Response.Listener<String> { response ->
            Log.d("Splash", "HTTP 200 OK, body=$response")

            try {
                // A missing status counts as false. Both branches end at LoginActivity; only the
                // false branch also removes the stored token.
                if (JSONObject(response).optBoolean("status", false)) {
                    navigateToLogin()
                } else {
                    Log.d("Splash", "status==false, clearing token")
                    clearTokenAndGoToLogin()
                }
            } catch (e: Exception) {
                Log.e("Splash", "JSON parse error: ${e.message}")
                clearTokenAndGoToLogin()
            }
        }

        // Covers network failures and non-2xx replies alike; the token is removed in every case.
        val errorListener = Response.ErrorListener { error ->
            Log.e("Splash", "Volley error, code=${error.networkResponse?.statusCode}, msg=${error.message}")
            clearTokenAndGoToLogin()
        }

        val request = object : StringRequest(
            Method.GET,
            BASE_URL + CHECK_SESSION_ENDPOINT,
            successListener,
            errorListener
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                return mutableMapOf(
                    "Authorization" to "Bearer $token",
                    "Accept" to "application/json"
                )
            }
        }

        // A new queue is built for each check and kept so that onDestroy can cancel and stop it.
        val queue = Volley.newRequestQueue(this)
        requestQueue = queue
        queue.add(request)
    }

    private fun clearTokenAndGoToLogin() {
        prefs.edit().remove(PREF_KEY_TOKEN).apply()
        navigateToLogin()
    }

    private fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Removes the splash from the back stack, so pressing Back on the login screen does not
        // return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        splashHandler.removeCallbacksAndMessages(null)
        // Cancel pending session calls and stop the queue's threads
        requestQueue?.cancelAll { true }
        requestQueue?.stop()
    }

    companion object {
        private const val BASE_URL = "https://backend.example/api/"
        private const val CHECK_SESSION_ENDPOINT = "checksession"
        /**
         * In milliseconds.
         */
        private const val MIN_SPLASH_DELAY = 900L
        private const val PREFS_NAME = "StarKalyanPrefs"
        private const val PREF_KEY_TOKEN = "token"
    }
}
