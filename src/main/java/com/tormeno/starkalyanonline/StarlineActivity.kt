/*
 * Shows Starline games and their payout rates, both fetched over HTTP with Volley, and lets the
 * user open a game or its results. onCreate binds the views, reads the userActive extra and
 * installs GamesAdapter, then starts fetchRates and fetchGames; swipe-to-refresh runs both again.
 * Each fetch clears its shared list, refills it from a JSON array through Gson and redraws: rates
 * through renderRatePills, games through notifyDataSetChanged. The adapter reads the games list
 * and userActive straight from the activity. For each row it decides whether play is allowed from
 * the market status, the device's current time and the result digit.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

class StarlineActivity : BaseActivity() {

    /* ── dataclasses ─────────────────────────────────────────────── */
    data class RateDto(
        val id: Int,
        val name: String,
        val base: String,
        val rate: String
    )
    /**
     * Gson fills these fields by matching JSON key names exactly, so the snake_case property names
     * must stay as the server sends them; a null result means no result has been published yet.
     */
    data class StarlineGameDto(
        val id: Int,
        val name: String,
        val time: String,   // e.g., "10:00 AM" or "10:00"
        val result: StarlineResultDto?,
        val schedule_status: String? = null,
        val status: String? = null
    )
    /**
     * Only pana and digit are read here; the date fields are carried along when the game is
     * serialised for GameType.
     */
    data class StarlineResultDto(
        val pana: String?,
        val digit: String?,
        val created_at: String? = null,
        val date: String? = null,
        val win_date: String? = null,
        val result_date: String? = null
    )

    /* ── adapter ─────────────────────────────────────────────────── */
    inner class GamesAdapter : RecyclerView.Adapter<GamesAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvOpen: TextView    = v.findViewById(R.id.tvOpen)
            val tvClose: TextView   = v.findViewById(R.id.tvClose)
            val tvResult: TextView  = v.findViewById(R.id.tvResult)
            val tvName: TextView    = v.findViewById(R.id.tvName)
            val tvStatus: TextView  = v.findViewById(R.id.tvStatus)
            val btnPlay: MaterialButton = v.findViewById(R.id.btnPlay)
            val btnCal: ImageView   = v.findViewById(R.id.btnCalendar)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): VH = VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_starline_game, parent, false)
        )

        /**
         * Counts the activity's games list directly, so the list must be refilled before the
         * adapter is notified.
         */
        override fun getItemCount() = games.size

        /** Try multiple patterns for "hh:mm a", "h:mm a", "H:mm", with optional seconds. */
        private fun parseTime(s: String): LocalTime? {
            // Patterns are tried in order and the first that parses wins; "hh" needs two hour
            // digits, so "9:30 PM" fails "hh:mm a" and is parsed as 21:30 by "h:mm a".
            val patterns = arrayOf(
                "H:mm",
                "H:mm:ss",
                "hh:mm a",
                "hh:mm:ss a",
                "h:mm a",
                "h:mm:ss a"
            )
            for (p in patterns) {
                try {
                    // Accept common lowercase/uppercase variants ("am", "PM", etc.)
                    val cleaned = s.trim().uppercase(Locale.US)
                    return LocalTime.parse(cleaned, DateTimeFormatter.ofPattern(p, Locale.US))
                } catch (_: Throwable) {
                    // try next
                }
            }
            // An unparseable time makes isGameOpen treat the game as closed.
            return null
        }

        /** Return true if current time is BEFORE the provided open time. */
        private fun isGameOpen(timeStr: String): Boolean {
            // Compares the time of day only, on the device clock; with time "10:00 AM", 09:59
            // counts as open and 10:00 as closed.
            val now: LocalTime = LocalTime.now()
            val open: LocalTime = parseTime(timeStr) ?: return false
            return now.isBefore(open)
        }

        /** True if schedule/status indicate Active. If missing, assume Active. */
        private fun isMarketActive(game: StarlineGameDto): Boolean {
            // Blank or missing values are dropped; with schedule_status "Inactive" and status
            // "active" the market still counts as active, because one match is enough.
            val candidates = listOf(game.schedule_status, game.status)
                .mapNotNull { it?.trim() }
                .filter { it.isNotEmpty() }
            if (candidates.isEmpty()) return true // default to active if unknown
            return candidates.any { it.equals("Active", ignoreCase = true) }
        }

        override fun onBindViewHolder(holder: VH, pos: Int) {
            val g        = games[pos]
            val pana     = g.result?.pana
            val digit    = g.result?.digit

            val active = isMarketActive(g)
            // All three must hold; a published digit such as "5" closes the game even before its
            // time, while a "*" placeholder or a blank digit does not.
            val gameOpen = active && isGameOpen(g.time) && (digit.isNullOrBlank() || digit.contains("*"))

            /* texts */
            holder.tvOpen.text   = "TIME: ${g.time}"
            holder.tvClose.visibility = View.VISIBLE
            holder.tvName.text   = g.name
            // Missing parts fall back to placeholders, so a game with a null result shows "***-*".
            holder.tvResult.text = "${pana ?: "***"}-${digit ?: "*"}"

            /* play button: Play vs Closed */
            holder.btnPlay.apply {
                // Inactive users never see the button; active users see it disabled and labelled
                // closed when the game is not open.
                visibility = if (userActive) View.VISIBLE else View.GONE
                isEnabled = userActive && gameOpen
                text = getString(if (gameOpen) R.string.starline_play else R.string.starline_closed)
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@StarlineActivity,
                        if (gameOpen) R.color.colorAccent else R.color.colorSurfaceMuted
                    )
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@StarlineActivity,
                        if (gameOpen) R.color.colorPrimaryDark else R.color.textSecondaryOnDark
                    )
                )
            }

            /* status text, shown only to active users */
            holder.tvStatus.apply {
                visibility = if (userActive) View.VISIBLE else View.GONE
                text = if (gameOpen) {
                    getString(R.string.starline_open_now)
                } else {
                    getString(R.string.starline_closed_today)
                }
            }

            /* handlers */
            holder.btnPlay.setOnClickListener {
                // Repeats the open check because the listener captures gameOpen from the time of
                // binding.
                if (!gameOpen) return@setOnClickListener
                // Passes the whole game, result included, as Gson JSON, plus a starline flag.
                startActivity(
                    Intent(this@StarlineActivity, GameType::class.java)
                        .putExtra("gameJson", Gson().toJson(g))
                        .putExtra("starline", true)
                )
            }

            // Results stay reachable whatever userActive or gameOpen is.
            holder.btnCal.setOnClickListener {
                startActivity(
                    Intent(this@StarlineActivity, ResultsActivity::class.java)
                        .putExtra("id", g.id)
                        .putExtra("custom", true)
                        .putExtra("game_name", "${g.name} (Starline)")
                )
            }
        }
    }

    /* ── fields ──────────────────────────────────────────────────── */
    private lateinit var rateHolder: ViewGroup
    private lateinit var rvGames: RecyclerView
    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var historyRow: View
    /**
     * Endpoints are joined by plain string concatenation, so endpoint names must not begin with a
     * slash.
     */
    private val baseUrl = "https://backend.example/api/"   // trailing slash
    private val gamesEndpoint = "starline-games"
    private val ratesEndpoint = "starline-rates"
    private val rates = mutableListOf<RateDto>()
    /**
     * Set once in onCreate and read later by the adapter and renderRatePills.
     */
    private var userActive = false

    private val games = mutableListOf<StarlineGameDto>()

    /* ── lifecycle ──────────────────────────────────────────────── */
    override fun onCreate(save: Bundle?) {
        super.onCreate(save)
        setContentView(R.layout.activity_starline)

        /* bind toolbar */
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = "Starline"

        /* bind views */
        rateHolder = findViewById(R.id.layout_rates_holder)
        rvGames    = findViewById(R.id.rvStarlineGames)
        swipe      = findViewById(R.id.swipe_refresh)
        historyRow = findViewById(R.id.layout_history_buttons)
        val winHistoryBtn = findViewById<MaterialButton>(R.id.btnWinHistory)

        findViewById<MaterialButton>(R.id.btnBidHistory).setOnClickListener {
            startActivity(Intent(this, BiddingHistory::class.java).putExtra("custom", true))
        }
        winHistoryBtn.setOnClickListener {
            startActivity(Intent(this, WinningHistoryActivity::class.java).putExtra("custom", true))
        }

        // Defaults to false when the extra is absent, which hides the history row, the rate pills,
        // the play buttons and the status text.
        userActive = intent.getBooleanExtra("userActive", false)
        historyRow.visibility = if (userActive) View.VISIBLE else View.GONE

        /* recycler */
        rvGames.layoutManager = LinearLayoutManager(this)
        rvGames.adapter = GamesAdapter()

        /* swipe-to-refresh */
        swipe.setOnRefreshListener {
            fetchRates()
            fetchGames()
        }

        // The first load shows no refresh spinner.
        fetchRates()
        fetchGames()
    }

    /* ── networking ─────────────────────────────────────────────── */
    private fun fetchRates() {
        val req = StringRequest(
            Request.Method.GET, baseUrl + ratesEndpoint,
            { resp ->
                rates.clear()
                // A response that is not JSON or has no "data" array counts as one without rates.
                val arr = runCatching { org.json.JSONObject(resp).getJSONArray("data") }.getOrDefault(org.json.JSONArray())
                for (i in 0 until arr.length()) {
                    rates += Gson().fromJson(arr.getJSONObject(i).toString(), RateDto::class.java)
                }
                Log.d("Starline", "rates -> $rates")
                // Runs even when no rates came back, which empties the holder for active users.
                renderRatePills()
                swipe.isRefreshing = false
            },
            { err ->
                swipe.isRefreshing = false
                Snackbar.make(rateHolder, "Couldn't load rates", Snackbar.LENGTH_SHORT).show()
                err.printStackTrace()
            })
        // Turns off Volley's response cache, so each refresh reads from the network.
        req.setShouldCache(false)
        AppRequestQueue.of(this).add(req)
    }

    private fun fetchGames() {
        val req = StringRequest(
            Request.Method.GET, baseUrl + gamesEndpoint,
            { resp ->
                games.clear()
                // The games response uses the "games" key, unlike rates, which use "data"; a
                // response without it counts as one without games.
                val arr = runCatching { org.json.JSONObject(resp).getJSONArray("games") }.getOrDefault(org.json.JSONArray())
                for (i in 0 until arr.length()) {
                    games += Gson().fromJson(arr.getJSONObject(i).toString(), StarlineGameDto::class.java)
                }
                // A full refresh is needed because the whole list was replaced.
                rvGames.adapter?.notifyDataSetChanged()
                swipe.isRefreshing = false
            },
            { err ->
                swipe.isRefreshing = false
                // On failure the previous games stay in the list and on screen.
                Snackbar.make(rvGames, "Couldn't load games", Snackbar.LENGTH_SHORT).show()
                err.printStackTrace()
            })
        req.setShouldCache(false)
        AppRequestQueue.of(this).add(req)
    }

    private fun renderRatePills() {
        // For inactive users the holder is never cleared or filled.
        if (!userActive) return
        rateHolder.removeAllViews()
        val inflater = LayoutInflater.from(this)
        rates.forEach { dto ->
            val pill = inflater.inflate(R.layout.item_starline_rate, rateHolder, false) as TextView
            // The string resource receives name, base and rate in that order.
            pill.text = getString(R.string.starline_rate_value, dto.name, dto.base, dto.rate)
            rateHolder.addView(pill)
        }
    }
}
