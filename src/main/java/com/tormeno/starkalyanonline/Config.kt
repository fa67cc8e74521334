package com.tormeno.starkalyanonline

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

/**
 * Values from the backend's config reply (support contacts, minimums, the withdraw window), the
 * messages the dashboard stores, and the game's fixed number sets.
 */
object Config {
    private const val CONFIG_URL = "https://backend.example/api/config"

    /** Blank until the config reply has been loaded. */
    var WHATSAPP = ""; private set
    var PHONE = ""; private set
    var EMAIL = ""; private set

    var SHARE_MESSAGE = ""
    var HOW_TO_PLAY = ""

    // Defaults in use until the reply replaces them.
    var MIN_BID = 10; private set
    var WITHDRAW_MINIMUM = 500; private set
    var WITHDRAW_OPEN_TIME = "10:00 AM"; private set
    var WITHDRAW_CLOSE_TIME = "06:00 PM"; private set

    private var loaded = false

    /** Fetches once; later calls answer from the values already held. */
    fun ensureLoaded(context: Context, callback: (Boolean) -> Unit) {
        // A failed fetch leaves loaded false, so the next call asks the backend again.
        if (loaded) callback(true) else fetchRemoteConfig(context, callback)
    }

    /** Always asks the backend; the callback gets false when the fetch or its parse failed. */
    fun fetchRemoteConfig(context: Context, callback: (Boolean) -> Unit) {
        // A reply that is not JSON, or that lacks a contact key, counts as a failure and the
        // callback gets false.
        val request = StringRequest(Request.Method.GET, CONFIG_URL,
            { response ->
                val ok = runCatching { read(JSONObject(response)) }.isSuccess
                if (ok) loaded = true
                callback(ok)
            },
            { callback(false) })
        // Each fetch reaches the backend instead of being answered from Volley's cache.
        request.setShouldCache(false)
        AppRequestQueue.of(context).add(request)
    }

    private fun read(json: JSONObject) {
        // All three contacts are read before any is assigned, so a missing key throws while the
        // old contacts are still intact.
        val whatsapp = json.getString("whatsapp")
        val phone = json.getString("phone")
        val email = json.getString("email")
        WHATSAPP = whatsapp
        PHONE = phone
        EMAIL = email
        // A missing number or time key keeps the current value, either the default or an earlier
        // reply's.
        MIN_BID = json.optInt("min_bid", MIN_BID)
        WITHDRAW_MINIMUM = json.optInt("withdraw_minimum", WITHDRAW_MINIMUM)
        WITHDRAW_OPEN_TIME = json.optString("withdraw_open_time", WITHDRAW_OPEN_TIME)
        WITHDRAW_CLOSE_TIME = json.optString("withdraw_close_time", WITHDRAW_CLOSE_TIME)
    }

    /** Digits in the game's order, in which 0 ranks above 9. */
    private const val DIGIT_ORDER = "1234567890"

    /** Every pana: three digits written in the game's order, e.g. 127, 190, 550, 000. */
    private val panas: List<String> = DIGIT_ORDER.indices.flatMap { i ->
        (i until DIGIT_ORDER.length).flatMap { j ->
            (j until DIGIT_ORDER.length).map { k -> "${DIGIT_ORDER[i]}${DIGIT_ORDER[j]}${DIGIT_ORDER[k]}" }
        }
    }

    /**
     * There are 100 entries, from "00" through "99".
     */
    val jodiDigit: List<String> = (0..99).map { it.toString().padStart(2, '0') }
    /**
     * Digits are picked with i <= j <= k, which gives 220 panas: 120 with three distinct digits
     * (here), 90 with two and 10 with one.
     */
    val singlePana: List<String> = panas.filter { it.toSet().size == 3 }
    val doublePana: List<String> = panas.filter { it.toSet().size == 2 }
    val triplePana: List<String> = panas.filter { it.toSet().size == 1 }
    val halfSangamDigits: List<String> = panas
    val fullSangamOpen: List<String> = panas
    val fullSangamClose: List<String> = panas
}
