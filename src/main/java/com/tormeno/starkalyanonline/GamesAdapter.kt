/*
 * Binds each market in a GameDto list to a card showing open and close times, a result line, a
 * Play button and a results-calendar icon. For every row one flag decides whether the market can
 * be played now. It combines the schedule status, the parsed close time and whether a close digit
 * is already published. That flag drives the button text, colours, enabled state, the status chip
 * and whether a Play tap does anything. Play opens GameType with the whole DTO serialised by Gson,
 * and the calendar icon opens ResultsActivity with the game id and name. When userActive is false,
 * the button and chip are hidden.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

class GamesAdapter(
    private val rawItems: List<GameDto>,
    private val userActive: Boolean
) : RecyclerView.Adapter<GamesAdapter.VH>() {

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val tvOpen:   TextView   = v.findViewById(R.id.tvOpen)
        val tvClose:  TextView   = v.findViewById(R.id.tvClose)
        val tvName:   TextView   = v.findViewById(R.id.tvName)
        val tvRes:    TextView   = v.findViewById(R.id.tvResult)
        val btnPlay:  MaterialButton = v.findViewById(R.id.btnPlay)
        val tvStatus: TextView   = v.findViewById(R.id.tvStatus)
        val btnCal:   ImageView  = v.findViewById(R.id.btnCalendar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false))

    override fun getItemCount(): Int = rawItems.size

    // ---- time helpers -------------------------------------------------------
    private fun isMarketActive(status: String?): Boolean {
        // A null or blank status counts as active. Otherwise only "Active" in any letter case
        // passes; " active " passes after trimming, but "Inactive" does not.
        val s = status?.trim().orEmpty()
        return s.isBlank() || s.equals("Active", true)
    }

    private fun parseTime(s: String?): LocalTime? {
        // Patterns are tried in order and the first that parses wins, 24-hour forms first and then
        // 12-hour forms with AM/PM. The input is uppercased, so "09:30 pm" matches "hh:mm a". Null
        // input makes every parse throw, and each throw is swallowed.
        val patterns = arrayOf("H:mm", "H:mm:ss", "hh:mm a", "hh:mm:ss a", "h:mm a", "h:mm:ss a")
        for (p in patterns) {
            try {
                return LocalTime.parse(
                    s?.trim()?.uppercase(Locale.US),
                    DateTimeFormatter.ofPattern(p, Locale.US)
                )
            } catch (e: Throwable) { /* try next */ }
        }
        return null
    }

    /**
     * A game is open when the device time is before the close time and no close digit has been
     * declared yet.
     */
    private fun isGameOpen(open: String?, close: String?, closeDigit: String?): Boolean {
        val now  = LocalTime.now()
        // An unparseable close time means closed.
        val end  = parseTime(close) ?: return false
        // Comparison is by time of day only. If close "3:00 PM" parses to 15:00, the game is due
        // at 14:59 and not due at 15:00.
        val due  = now.isBefore(end)
        // A close digit counts as declared unless it is null, blank, the text "null" or
        // "undefined", or contains a "*" placeholder.
        val resultDeclared = !closeDigit.isNullOrBlank() &&
                !closeDigit.equals("null", true) &&
                !closeDigit.equals("undefined", true) &&
                !closeDigit.contains("*")
        return due && !resultDeclared
    }
    // -------------------------------------------------------------------------

    override fun onBindViewHolder(h: VH, position: Int) {
        val g = rawItems[position]
        // strongly-typed nested results
        val openPana   = g.result.open_pana
        val openDigit  = g.result.open_digit
        val closeDigit = g.result.close_digit
        val closePana  = g.result.close_pana

        val marketActive  = isMarketActive(g.schedule_status)
        // Short-circuits: an inactive market skips the time check and is treated as closed.
        val gameOpenNow   = marketActive && isGameOpen(g.open_time, g.close_time, closeDigit)

        h.tvOpen.text  = "OPEN:  ${g.open_time}"
        h.tvClose.text = "CLOSE: ${g.close_time}"
        h.tvName.text  = g.game_name_hindi
        // Missing parts show as stars. For example, open pana 123, open digit 6 and no close
        // values give "123-6*-***".
        h.tvRes.text   = "${openPana ?: "***"}-${openDigit ?: "*"}${closeDigit ?: "*"}-${closePana ?: "***"}"

        // Play button / inactive state
        if (userActive) {
            h.btnPlay.visibility = View.VISIBLE
            // A closed game keeps its button visible but disabled, relabelled "Closed" and muted
            // in colour.
            h.btnPlay.isEnabled  = gameOpenNow
            h.btnPlay.text       = if (gameOpenNow) "Play" else "Closed"
            h.btnPlay.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    h.btnPlay.context,
                    if (gameOpenNow) R.color.colorAccent else R.color.colorSurfaceMuted
                )
            )
            h.btnPlay.setTextColor(
                ContextCompat.getColor(
                    h.btnPlay.context,
                    if (gameOpenNow) R.color.colorPrimaryDark else R.color.textSecondaryOnDark
                )
            )
        } else {
            h.btnPlay.visibility = View.GONE
        }

        // Status chip
        h.tvStatus.visibility = if (userActive) View.VISIBLE else View.GONE
        if (userActive) {
            h.tvStatus.text = if (gameOpenNow) "Currently Open" else "Closed for Today"
        }

        // Click handlers
        h.btnPlay.setOnClickListener {
            // Uses the flag captured when this row was bound.
            if (!gameOpenNow) return@setOnClickListener
            // The item view's context is cast to AppCompatActivity, so the list must be hosted in
            // one.
            val ctx = h.itemView.context as AppCompatActivity
            val i = Intent(ctx, GameType::class.java)
            // GameType reads this under "gameJson" and takes its title from fields such as
            // game_name_hindi.
            i.putExtra("gameJson", Gson().toJson(g))
            i.putExtra("starline", false)
            ctx.startActivity(i)
        }
        h.btnCal.setOnClickListener {
            val ctx = h.itemView.context as AppCompatActivity
            val i = Intent(ctx, ResultsActivity::class.java)
            // ResultsActivity receives the game id, custom set to false and the display name.
            i.putExtra("id", g.id)
            i.putExtra("custom", false)
            i.putExtra("game_name", g.game_name_hindi)
            ctx.startActivity(i)
        }
    }
}
