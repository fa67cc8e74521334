/*
 * Shows the home screen: it wires the menu cards to their activities, hides the fund and rates
 * cards when the fragment's "userActive" argument is false, and fills a banner pager and a game
 * list from two GET requests. The banners and games lists belong to the fragment and are shared by
 * reference with their adapters. Each response handler clears and refills its list in place, then
 * notifies the adapter. A main-thread handler, started after the adapters are set, moves the pager
 * every three seconds until onDestroyView cancels it.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class HomeFragment : Fragment(R.layout.fragment_home) {

    private lateinit var btnWhatsApp: MaterialCardView
    private lateinit var btnGameRates: MaterialCardView
    private lateinit var btnAddFund: MaterialCardView
    private lateinit var btnWithdrawFund: MaterialCardView
    private lateinit var starlineButton: MaterialCardView
    private lateinit var bannerCard: MaterialCardView
    private lateinit var vpBanners: ViewPager2
    private lateinit var rvGames: RecyclerView
    /**
     * Shared by reference with BannerAdapter, and holds only values accepted by
     * normalizeBannerUrl.
     */
    private val banners = mutableListOf<String>()
    private val games = mutableListOf<GameDto>()
    /**
     * Created in startBannerAutoScroll and kept so onDestroyView can cancel the repeating
     * runnable.
     */
    private var bannerHandler: android.os.Handler? = null
    private var userActive = false
    private val apiBaseUrl = "https://app.example/api/"
    private val assetBaseUrl = "https://app.example/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument counts as inactive, which hides the add fund, withdraw and game rates
        // cards below.
        userActive = arguments?.getBoolean("userActive") ?: false

        bannerCard = view.findViewById(R.id.bannerCard)
        vpBanners = view.findViewById(R.id.vpBanners)
        rvGames = view.findViewById(R.id.rvGames)
        btnWhatsApp = view.findViewById(R.id.btnWhatsApp)
        btnGameRates = view.findViewById(R.id.btnGameRates)
        btnAddFund = view.findViewById(R.id.btnAddFund)
        btnWithdrawFund = view.findViewById(R.id.btnWithdrawFund)
        starlineButton = view.findViewById(R.id.starlineButton)
        val tvMarquee: TextView = view.findViewById(R.id.tvMarquee)
        tvMarquee.text = getString(R.string.home_marquee)
        // Selecting the view lets a marquee-ellipsized TextView start scrolling.
        tvMarquee.isSelected = true

        starlineButton.setOnClickListener {
            startActivity(Intent(requireContext(), StarlineActivity::class.java).putExtra("userActive", userActive))
        }
        if (userActive) {
            btnAddFund.visibility = View.VISIBLE
            btnWithdrawFund.visibility = View.VISIBLE
            btnGameRates.visibility = View.VISIBLE
        } else {
            btnAddFund.visibility = View.GONE
            btnWithdrawFund.visibility = View.GONE
            btnGameRates.visibility = View.GONE
        }

        btnWhatsApp.setOnClickListener {
            // A false result from openChat means the chat could not be opened, so a toast tells
            // the user instead.
            if (!WhatsAppHelper.openChat(requireContext(), Config.WHATSAPP)) {
                Toast.makeText(requireContext(), "WhatsApp not available", Toast.LENGTH_SHORT).show()
            }
        }

        btnGameRates.setOnClickListener {
            startActivity(Intent(requireContext(), GameRatesActivity::class.java))
        }

        btnAddFund.setOnClickListener {
            startActivity(Intent(requireContext(), DepositActivity::class.java))
        }

        btnWithdrawFund.setOnClickListener {
            startActivity(Intent(requireContext(), WithdrawActivity::class.java))
        }

        // The adapters are attached before fetchRemoteData so the response handlers have something
        // to notify, and the banner card stays hidden while the list is still empty.
        vpBanners.adapter = BannerAdapter(banners)
        updateBannerVisibility()
        rvGames.layoutManager = LinearLayoutManager(requireContext())
        rvGames.adapter = GamesAdapter(games, userActive)
        fetchRemoteData()
        startBannerAutoScroll()
    }

    override fun onDestroyView() {
        // Removes the self-reposting scroll runnable so it stops touching vpBanners once the view
        // is gone.
        bannerHandler?.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun fetchRemoteData() {
        val queue = AppRequestQueue.of(requireContext())
        // games
        val gamesReq = StringRequest(Request.Method.GET, apiBaseUrl + "games",
            { resp ->
                games.clear()
                // A malformed body or a missing "games" key gives an empty list rather than a
                // crash in the listener.
                val arr = runCatching { JSONObject(resp).getJSONArray("games") }.getOrDefault(JSONArray())
                for (i in 0 until arr.length()) {
                    // Each element is turned back into JSON text and mapped onto GameDto by Gson.
                    val obj = Gson().fromJson(arr.getJSONObject(i).toString(), GameDto::class.java)
                    games.add(obj)
                }
                rvGames.adapter?.notifyDataSetChanged()
            },
            { err -> context?.let { Toast.makeText(it, "Couldn't load markets. Pull down to retry.", Toast.LENGTH_SHORT).show() } })
        // Caching is off, so each view creation fetches the markets again.
        gamesReq.setShouldCache(false)
        queue.add(gamesReq)

        // banners (array)
        val bannersReq = StringRequest(Request.Method.GET, apiBaseUrl + "banner",
            { resp ->
                banners.clear()
                // A body that is not a JSON object counts as one without banners.
                val root = runCatching { JSONObject(resp) }.getOrDefault(JSONObject())
                // The array may sit under "banners", "banner" or "data". The first one present
                // wins, and if none is present the list stays empty.
                val arr = root.optJSONArray("banners")
                    ?: root.optJSONArray("banner")
                    ?: root.optJSONArray("data")
                    ?: JSONArray()
                for (i in 0 until arr.length()) {
                    val item = arr.opt(i)
                    // Object entries take the first non-blank of six keys, tried in the order
                    // shown. Other entries, such as plain strings, use their text, and null
                    // becomes an empty string.
                    val raw = when (item) {
                        is JSONObject -> {
                            item.optString("image").ifBlank { item.optString("banner") }
                                .ifBlank { item.optString("url") }
                                .ifBlank { item.optString("photo") }
                                .ifBlank { item.optString("image_url") }
                                .ifBlank { item.optString("banner_image") }
                        }
                        else -> item?.toString().orEmpty()
                    }
                    val normalized = normalizeBannerUrl(raw)
                    // Entries that normalize to null are dropped, so the list holds only loadable
                    // values.
                    if (normalized != null) banners.add(normalized)
                }
                // Visibility is updated before notifying, so the card appears as soon as there is
                // at least one banner.
                updateBannerVisibility()
                vpBanners.adapter?.notifyDataSetChanged()
            },
            { err ->
                banners.clear()
                // A failed request leaves no banners, so the card and pager are hidden.
                updateBannerVisibility()
            })
        bannersReq.setShouldCache(false)
        queue.add(bannersReq)
    }

    private fun updateBannerVisibility() {
        val isEmpty = banners.isEmpty()
        bannerCard.visibility = if (isEmpty) View.GONE else View.VISIBLE
        vpBanners.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Blank values and the placeholder words below (any case) give null. Data or base64 images and
     * absolute http(s) URLs pass unchanged. A value containing a slash or dot is joined to
     * assetBaseUrl without its leading slashes, so "/uploads/a.jpg" becomes assetBaseUrl +
     * "uploads/a.jpg". Anything else gives null.
     */
    private fun normalizeBannerUrl(rawUrl: String): String? {
        val value = rawUrl.trim()
        if (value.isEmpty()) return null
        if (value.equals("null", ignoreCase = true)) return null
        if (value.equals("undefined", ignoreCase = true)) return null
        if (value.equals("false", ignoreCase = true)) return null
        if (isBase64Image(value)) return value
        if (value.startsWith("http://") || value.startsWith("https://")) return value
        if (value.contains("/") || value.contains(".")) return assetBaseUrl + value.trimStart('/')
        return null
    }

    /**
     * True for a "data:image/" prefix in any case, or for a value of at least 80 characters made
     * only of base64 characters.
     */
    private fun isBase64Image(value: String): Boolean {
        if (value.startsWith("data:image/", ignoreCase = true)) return true
        if (value.length < 80) return false
        // Whitespace is removed first, so base64 text split across lines still matches.
        return value.replace("\\s".toRegex(), "").matches(Regex("^[A-Za-z0-9+/=]+$"))
    }

    private fun startBannerAutoScroll() {
        bannerHandler = android.os.Handler(Looper.getMainLooper())
        bannerHandler?.postDelayed(object : Runnable {
            override fun run() {
                // With zero or one banner nothing moves, but the runnable still reposts itself and
                // picks up banners that arrive later.
                if (banners.size > 1) {
                    // Wraps back to the first page: with 3 banners at index 2, next is (2 + 1) % 3
                    // = 0.
                    val next = (vpBanners.currentItem + 1) % banners.size
                    vpBanners.setCurrentItem(next, true)
                }
                // Reposting itself makes the runnable repeat every 3000 ms until onDestroyView
                // removes it.
                bannerHandler?.postDelayed(this, 3000)
            }
        }, 3000)
    }
}
