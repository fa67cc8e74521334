/*
 * Renders each DepositDto as a row showing amount, status, app name and date, with an icon and
 * tint picked by status. The adapter keeps the list it is given, so the owner can change that list
 * and then call a notify method to redraw. Each timestamp is tried against several input patterns
 * in turn, and the first one that parses is reformatted for display. If none of them parse, the
 * raw string is shown.
 */
package com.tormeno.starkalyanonline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale

class DepositAdapter(
    private val data: List<DepositDto>
) : RecyclerView.Adapter<DepositAdapter.VH>() {

    /* ---------- date formatters (declared once) ---------- */
    // X reads a trailing Z as UTC, so those times are shown in the device's zone.
    private val inputFormats = listOf(
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSX", Locale.US),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX",    Locale.US),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX",        Locale.US),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",           Locale.US),
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss",             Locale.US)
    )
    /**
     * Uses the device locale, so month names and AM/PM markers follow the user's language.
     */
    private val outputFormat =
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())

    /* ---------- view-holder ---------- */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        // Views are looked up once per holder, so binding a recycled row does not search the view
        // tree again.
        val ivStatus : ImageView = v.findViewById(R.id.ivStatus)
        val tvAmount : TextView  = v.findViewById(R.id.tvAmount)
        val tvStatus : TextView  = v.findViewById(R.id.tvStatus)
        val tvApp    : TextView  = v.findViewById(R.id.tvApp)
        val tvDate   : TextView  = v.findViewById(R.id.tvDate)
    }

    /* ---------- adapter essentials ---------- */
    override fun onCreateViewHolder(parent: ViewGroup, vt: Int): VH {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_deposit, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Whole amounts drop their decimals and others keep two places, e.g. 1500.0 shows "Rs 1500"
     * and 250.5 shows "Rs 250.50".
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val d = data[position]

        /* text fields */
        holder.tvAmount.text = "Rs ${formatAmount(d.amount)}"
        // Only the first character is raised, e.g. "pending" becomes "Pending".
        holder.tvStatus.text = d.status.replaceFirstChar { it.uppercase() }
        holder.tvApp.text    = "App: ${d.appName}"
        holder.tvDate.text   = "Date: ${formatDate(d.createdAt)}"

        /* status icon + colour */
        val (iconRes, colorRes) = when (d.status) {
            "confirmed" ->
                R.drawable.outline_done_all_24 to R.color.successColor
            "pending"   ->
                R.drawable.outline_pending_24 to R.color.resultHighlight
            "cancelled" ->
                R.drawable.baseline_cancel_24 to R.color.errorColor
            else        ->
                R.drawable.baseline_info_24 to R.color.textSecondaryOnDark
        }
        // Statuses are matched as exact lowercase strings, and any other value falls back to the
        // info icon with the secondary text colour.
        holder.ivStatus.setImageResource(iconRes)
        // colorRes is a resource id, so it is resolved to a colour int through the view's context
        // before it tints the whole icon.
        holder.ivStatus.setColorFilter(
            ContextCompat.getColor(holder.ivStatus.context, colorRes)
        )
    }

    /* ---------- helpers ---------- */
    private fun formatAmount(amount: Double): String =
        if (amount % 1.0 == 0.0) amount.toInt().toString()
        else "%.2f".format(Locale.US, amount)

    private fun formatDate(src: String): String {
        // SimpleDateFormat reads every fraction digit as milliseconds, so a longer fraction is cut
        // to its first three digits.
        val withMillis = src.replace(Regex("(\\.\\d{3})\\d+"), "$1")
        // Order matters: parse(String) accepts a match on a prefix, so the patterns without a zone
        // would also succeed on zoned input and read it as local time. The zoned patterns are
        // therefore tried first.
        for (fmt in inputFormats) {
            // runCatching turns a ParseException into null so that the next pattern is tried.
            val dt = runCatching { fmt.parse(withMillis) }.getOrNull()
            if (dt != null) return outputFormat.format(dt)
        }
        return src   // fallback if parsing fails
    }
}
