/*
 * Shows a two-column grid of bet types for one game and opens the matching bidding screen when a
 * card is tapped. onCreate reads the game JSON and the starline flag from the launching intent
 * into fields. It sets the toolbar title from that JSON, picks a starline or regular option list
 * and hands the list to the inner adapter. Each click reads those same fields and forwards them as
 * the "gamedata", "title" and "starline" extras, so the fields must be filled before the adapter
 * is attached.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView

class GameType : BaseActivity() {

    private lateinit var toolbarBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var rvGameTypes: RecyclerView

    /**
     * Raw JSON of the selected game as received, passed unchanged to every bidding screen;
     * onCreate sets it to an empty string when the extra is absent.
     */
    private lateinit var gameJson: String
    /**
     * Starline flag. It selects the title source and the option list, and it is forwarded to each
     * bidding screen.
     */
    private var isStarline = false

    /**
     * One card in the grid. Click routing looks only at title, so id is carried but not used for
     * routing.
     */
    data class GameTypeOption(val id: String, val iconRes: Int, val title: String)

    /**
     * Declared inner so its click handlers can read gameJson and isStarline of the enclosing
     * activity at click time.
     */
    inner class GameTypeAdapter(
        private val items: List<GameTypeOption>
    ) : RecyclerView.Adapter<GameTypeAdapter.VH>() {

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val card: MaterialCardView = view.findViewById(R.id.card_game_type)
            val icon: ImageView = view.findViewById(R.id.tvEmoji)
            val title: TextView = view.findViewById(R.id.tvOptionTitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_game_type, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val option = items[pos]
            h.icon.setImageResource(option.iconRes)
            h.title.text = option.title

            h.card.setOnClickListener {
                val ctx = it.context
                // Routing matches the exact title text. A title that matches none of the named
                // cases goes to the else branch.
                val i = when (option.title) {
                    "Single digit" -> {
                        Intent(ctx, BiddingActivity::class.java).apply {
                            putExtra("gamedata", gameJson)
                            putExtra("title", option.title)
                            putExtra("starline", isStarline)
                        }
                    }
                    "Single pana", "Double pana", "Triple pana", "Jodi digit" -> {
                        // Jodi on a starline game shows a toast and returns from the listener
                        // without starting any screen.
                        if (option.title == "Jodi digit" && isStarline) {
                            // starline ke liye jodi disable
                            Toast.makeText(ctx, "Open session for jodi closed.", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        Intent(ctx, PanaBidActivity::class.java).apply {
                            putExtra("gamedata", gameJson)
                            putExtra("title", option.title)
                            putExtra("starline", isStarline)
                        }
                    }
                    // Half/Full sangam
                    else -> {
                        Intent(ctx, SangamBidActivity::class.java).apply {
                            putExtra("gamedata", gameJson)
                            putExtra("title", option.title)
                            putExtra("starline", isStarline)
                        }
                    }
                }
                Log.d("GT", "Launch -> ${option.title}")
                ctx.startActivity(i)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_type)

        toolbarBack = findViewById(R.id.btnBack)
        tvTitle = findViewById(R.id.tvTitle)
        rvGameTypes = findViewById(R.id.rvGameTypes)

        // store values in class vars
        gameJson = intent.getStringExtra("gameJson") ?: ""
        isStarline = intent.getBooleanExtra("starline", false)
        // The incoming key is "gameJson", which GamesAdapter sets, while the outgoing extras use
        // "gamedata".
        Log.d("GameType", "incoming gameJson = $gameJson")

        // Missing or malformed JSON throws here and falls to the catch, which shows "Game Type".
        try {
            val obj = org.json.JSONObject(gameJson)
            // Starline games use "name". Other games use game_name_hindi, then product_name, then
            // "Game" when each key is absent.
            tvTitle.text = if (isStarline) obj.optString("name", "Game Type")
            else obj.optString("game_name_hindi", obj.optString("product_name", "Game"))
        } catch (e: Exception) {
            tvTitle.text = "Game Type"
        }

        toolbarBack.setOnClickListener { finish() }

        // Options list
        val options = if (isStarline) {
            listOf(
                GameTypeOption("1", R.drawable.ic_game_single_digit, "Single digit"),
                GameTypeOption("3", R.drawable.ic_game_single_pana, "Single pana"),
                GameTypeOption("4", R.drawable.ic_game_double_pana, "Double pana"),
                GameTypeOption("5", R.drawable.ic_game_triple_pana, "Triple pana")
            )
        } else {
            listOf(
                GameTypeOption("1", R.drawable.ic_game_single_digit, "Single digit"),
                GameTypeOption("2", R.drawable.ic_game_jodi_digit, "Jodi digit"),
                GameTypeOption("3", R.drawable.ic_game_single_pana, "Single pana"),
                GameTypeOption("4", R.drawable.ic_game_double_pana, "Double pana"),
                GameTypeOption("5", R.drawable.ic_game_triple_pana, "Triple pana"),
                GameTypeOption("6", R.drawable.ic_game_half_sangam, "Half sangam"),
                GameTypeOption("7", R.drawable.ic_game_full_sangam, "Full sangam"),
            )
        }

        // Two cards per row.
        rvGameTypes.layoutManager = GridLayoutManager(this, 2)
        rvGameTypes.adapter = GameTypeAdapter(options)
    }
}
