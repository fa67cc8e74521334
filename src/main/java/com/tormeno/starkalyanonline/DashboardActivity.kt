/*
 * Shows a dashboard that signs in with a bearer token kept in shared preferences, loads the user's
 * profile and wallet funds, and sends drawer and toolbar choices to other screens. fetchUser runs
 * on create, on every resume and on pull-to-refresh. Its reply sets walletAmount and userActive,
 * shows or hides the signed-in drawer group, rebuilds the options menu so the wallet badge reads
 * those fields, and replaces the home fragment. fetchMoreOptions loads the invite text and
 * how-to-play link into fields and into Config. A missing token, an unreadable user reply or a 401
 * clears the token and opens the login screen.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject

class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var drawer: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var toolbar: MaterialToolbar
    /**
     * Stays null until the menu is built for an active user with an action view, and
     * refreshWalletUi writes nothing while it is null.
     */
    private var tvWallet: TextView? = null

    /**
     * Funds from the last user reply, 0 before any reply, shown on the wallet badge and passed to
     * the transfer screen.
     */
    private var walletAmount = 0
    /**
     * Starts false, so the wallet item and the signed-in drawer group stay hidden until a reply
     * reports an active user.
     */
    private var userActive = false
    private var walletItem: MenuItem? = null
    /**
     * Stays blank until moreoptions replies, and the invite item then falls back to
     * Config.SHARE_MESSAGE.
     */
    private var shareMessage = ""
    private var howToPlayUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it is in place when the layout is
        // inflated.
        setTheme(R.style.Theme_StarKalyan)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        drawer = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        toolbar = findViewById(R.id.toolbar)
        swipeRefresh = findViewById(R.id.swipe_refresh)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = getString(R.string.app_name)
            subtitle = getString(R.string.dashboard_subtitle)
        }

        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        // Makes the toolbar's drawer icon match whether the drawer is currently open or closed.
        toggle.syncState()

        navView.setNavigationItemSelectedListener(this)

        // 🔁 Pull-to-refresh
        swipeRefresh.setOnRefreshListener { fetchUser() }

        fetchUser()
        fetchMoreOptions()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to this screen, so funds changed on another screen show up without a
        // manual pull.
        fetchUser()
        fetchMoreOptions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        walletItem = menu.findItem(R.id.action_wallet)
        // A menu built before the first reply has the wallet hidden, and the invalidateOptionsMenu
        // call in fetchUser builds it again once the status is known.
        walletItem?.isVisible = userActive
        if (userActive) {
            val actionView = walletItem?.actionView
            if (actionView != null) {
                tvWallet = actionView.findViewById(R.id.tvAmount)
                // A tap on a custom action view does not reach onOptionsItemSelected by itself, so
                // it is passed on by hand and opens the wallet.
                actionView.setOnClickListener { walletItem?.let { onOptionsItemSelected(it) } }
                refreshWalletUi()
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_wallet) {
            startActivity(Intent(this, WalletActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The drawer is closed first, so it is already shut when the user comes back to this
        // screen.
        drawer.closeDrawer(GravityCompat.START)
        when (menuItem.itemId) {
            R.id.nav_deposit -> startActivity(Intent(this, DepositActivity::class.java))
            R.id.nav_payments -> startActivity(Intent(this, PaymentActivity::class.java))
            R.id.nav_withdraw -> startActivity(Intent(this, WithdrawActivity::class.java))
            R.id.nav_statement -> startActivity(Intent(this, StatementActivity::class.java))
            R.id.nav_contact -> startActivity(Intent(this, ContactActivity::class.java))
            R.id.nav_how_to_play -> {
                startActivity(Intent(this, HowToPlayActivity::class.java))
            }
            R.id.nav_policy -> startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            R.id.nav_legal -> startActivity(Intent(this, LegalDetailsActivity::class.java))
            R.id.nav_invite -> {
                // If shareMessage is blank and Config.SHARE_MESSAGE holds text, that text is
                // shared; if both are blank, only the toast appears.
                val msg = shareMessage.ifBlank { Config.SHARE_MESSAGE }
                if (msg.isBlank()) {
                    Toast.makeText(this, "Invite message is empty", Toast.LENGTH_SHORT).show()
                } else {
                    val i = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, msg)
                    }
                    startActivity(Intent.createChooser(i, "Share via"))
                }
            }
            R.id.nav_rates -> startActivity(Intent(this, GameRatesActivity::class.java))
            // Sends the funds from the last reply, or 0 if no user reply has arrived yet.
            R.id.nav_transfer -> startActivity(Intent(this, TransferActivity::class.java).putExtra("current_points", walletAmount))
            R.id.nav_winnings -> {
                val intent = Intent(this, WinningHistoryActivity::class.java)
                intent.putExtra("custom", false) // Pass the custom value in the Intent
                startActivity(intent)
            }
            R.id.nav_biddings -> {
                val intent = Intent(this, BiddingHistory::class.java)
                intent.putExtra("custom", false) // Pass the custom value in the Intent
                startActivity(intent)
            }
            R.id.nav_logout -> {
                // The token is removed before the login screen opens, so any later fetchUser finds
                // no token and does not send a request.
                clearToken(this)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
        return true
    }

    private fun fetchUser() {
        // The spinner stays on for the whole request, and every path below turns it off again.
        swipeRefresh.isRefreshing = true
        val jwt = getToken(this)
        // With no token, no request is sent and the user goes straight to login.
        if (jwt.isNullOrEmpty()) {
            swipeRefresh.isRefreshing = false
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        val req = object : StringRequest(
            Request.Method.GET, BASE_URL + GET_USER,
            Response.Listener { resp ->
                try {
                    // A reply without a "user" object throws here and ends in the logout below,
                    // while a missing name or phone becomes an empty string and missing funds
                    // becomes 0.
                    val json = JSONObject(resp).getJSONObject("user")
                    val name = json.optString("name")
                    val phone = json.optString("phone")
                    walletAmount = json.optInt("funds")
                    userActive = json.optBoolean("status", false)

                    navView.getHeaderView(0).apply {
                        findViewById<TextView>(R.id.txt_username).text = name
                        findViewById<TextView>(R.id.txt_phone).text = phone
                    }
                    navView.menu.setGroupVisible(R.id.group_auth, userActive)
                    // Makes the framework call onCreateOptionsMenu again, which reads the new
                    // userActive and walletAmount; this is the only path that updates the badge
                    // text.
                    invalidateOptionsMenu()
                    loadHomeFragment(userActive)
                } catch (e: Exception) {
                    // Any parse failure is handled as a bad session, so the token is cleared and
                    // the user must sign in again.
                    clearToken(this)
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } finally {
                    swipeRefresh.isRefreshing = false
                }
            },
            Response.ErrorListener { err ->
                swipeRefresh.isRefreshing = false
                // Only a rejected token (401) logs the user out; a network error or a timeout
                // keeps the session, and a pull-to-refresh tries again.
                if (err.networkResponse?.statusCode == 401) {
                    clearToken(this)
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else {
                    Toast.makeText(this, "Network error. Pull down to retry.", Toast.LENGTH_SHORT).show()
                }
            }
        ) {
            // The header uses the token read when the request was built, not one stored later.
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("Authorization" to "Bearer $jwt")
        }
        // Caching is turned off, so each refresh reads the balance from the server.
        req.setShouldCache(false)
        AppRequestQueue.of(this).add(req)
    }

    private fun fetchMoreOptions() {
        // With no token this returns silently, because fetchUser already handles the redirect to
        // login.
        val jwt = getToken(this) ?: return
        val req = object : StringRequest(
            Request.Method.GET, BASE_URL + "moreoptions",
            Response.Listener { resp ->
                try {
                    val json = JSONObject(resp)
                    shareMessage = json.optString("sharemessage", "")
                    howToPlayUrl = json.optString("howtoplay", "")
                    // Only non-blank values overwrite Config, so an empty field in the reply keeps
                    // the values stored earlier.
                    if (shareMessage.isNotBlank()) {
                        Config.SHARE_MESSAGE = shareMessage
                    }
                    if (howToPlayUrl.isNotBlank()) {
                        Config.HOW_TO_PLAY = howToPlayUrl
                    }
                } catch (e: Exception) {
                    // ignore
                }
            },
            Response.ErrorListener {

            }
        ) {
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("Authorization" to "Bearer $jwt")
        }

        AppRequestQueue.of(this).add(req)
    }

    private fun loadHomeFragment(active: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        // A new fragment is made for every user reply, so each refresh rebuilds the home content
        // with the current active flag.
        val f = HomeFragment()

        // 🔴 pass flag to the fragment
        val b = Bundle()
        b.putBoolean("userActive", active)
        f.arguments = b

        // A reply that arrives after the state was saved must not throw; onResume loads the
        // fragment again in any case.
        ft.replace(R.id.fragment_container, f).commitAllowingStateLoss()
    }


    private fun refreshWalletUi() {
        // Called only from onCreateOptionsMenu, after tvWallet has been bound to the action view.
        tvWallet?.text = walletAmount.toString()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first, and only a second press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val PREFS = "StarKalyanPrefs"
        private const val KEY_TOKEN = "token"

        private const val BASE_URL = "https://backend.example/api/"
        private const val GET_USER = "user"

        /**
         * Returns null if no token was ever saved or after clearToken has removed it.
         */
        fun getToken(ctx: Context): String? =
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)

        fun clearToken(ctx: Context) {
            // apply writes to disk in the background, but the change is in memory at once, so the
            // next getToken already returns null.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(KEY_TOKEN).apply()
        }
    }
}
