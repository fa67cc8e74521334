/*
 * Drives the dashboard through StubBackend, starting from a signed-in session. The tests check the
 * account header, the market list and its states, and what an inactive account loses. They also
 * check that failed or late replies keep the session, and that the drawer actions open invite,
 * logout, contact and the info screens. Each test builds its screen with the dashboard helper, or
 * with signIn and launch. It then waits on visible text, because backend replies land
 * asynchronously.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DashboardTest : AppTest() {
    /**
     * Ready means the first market name is shown and the wallet amount view exists. Both are
     * needed before a test reads the header or taps the drawer.
     */
    private fun dashboard(): DashboardActivity {
        signIn()
        return launch(DashboardActivity::class.java).also { d ->
            waitFor("the markets") { "KALYAN MORNING" in d.shown() && d.findViewById<android.widget.TextView>(R.id.tvAmount) != null }
        }
    }

    /** Pulls the dashboard down, as a swipe would. */
    private fun refresh(d: DashboardActivity) {
        // Reads the listener the activity registered on the layout's private mListener field and
        // calls onRefresh itself. getDeclaredField throws NoSuchFieldException if the library has
        // no field of that name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(d.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * performIdentifierAction runs the drawer item's handling as a tap on that menu item would.
     */
    private fun DashboardActivity.nav(id: Int) =
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    @Test
    fun dashboardShowsTheAccountTheMarketsAndTheirState() {
        val d = dashboard()
        assertEquals("Asha Verma", d.text(R.id.txt_username))
        assertEquals(StubBackend.ACTIVE_PHONE, d.text(R.id.txt_phone))
        assertEquals("5000", d.text(R.id.tvAmount))
        val shown = d.shown()
        // The two result strings cover one market with the close side still starred and one with
        // both sides filled, alongside each market state label.
        assertTrue(shown.containsAll(listOf("128-1*-***", "237-25-555", "Play", "Closed", "Currently Open", "Closed for Today")))
        assertTrue(shown.containsAll(listOf("Add funds", "Withdraw", "Game rates")))

        StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!.status = false
        refresh(d)
        // The wait needs both conditions. "Play" missing on its own would also hold while the list
        // is empty between replies.
        waitFor("the inactive home") { "Play" !in d.shown() && "KALYAN MORNING" in d.shown() }
        val after = d.shown()
        assertFalse(after.any { it in listOf("Closed", "Currently Open", "Add funds", "Withdraw", "Game rates") })
        assertFalse(d.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_deposit).isVisible)
    }

    @Test
    fun failedRepliesKeepTheSessionAndTheScreen() {
        // Queues one failed reply each for the user, games and banner requests. The wait below
        // treats an empty outages map as all three having been used.
        StubBackend.outages += mapOf("user" to 503, "games" to 200, "banner" to 200)
        signIn()
        val d = launch(DashboardActivity::class.java)
        waitFor("the failed replies") { StubBackend.outages.isEmpty() && "Markets" in d.shown() }
        assertTrue(prefs.getString("token", null) != null)
        refresh(d)
        waitFor("the markets and the banner") { "KALYAN MORNING" in d.shown() && d.findViewById<android.view.View>(R.id.bannerCard).isShown }

        val late = Robolectric.buildActivity(DashboardActivity::class.java)
        // Holding StubBackend's lock across setup, pause and stop means any reply that needs that
        // lock can only land after the screen is stopped. The next checks show that such a reply
        // still fills the header and leaves the token in place.
        synchronized(StubBackend) { late.setup().pause().stop() }
        waitFor("the reply after the state was saved") { late.get().text(R.id.txt_username) == "Asha Verma" }
        assertTrue(prefs.getString("token", null) != null)
        late.start().resume()
        waitFor("the markets") { "KALYAN MORNING" in late.get().shown() }
    }

    @Test
    fun inviteSharesTheBackendsMessage() {
        // Cleared first, so that a non-blank value can only come from the backend's more-options
        // reply.
        Config.SHARE_MESSAGE = ""
        val d = dashboard()
        waitFor("the more-options reply") { Config.SHARE_MESSAGE.isNotBlank() }
        d.nav(R.id.nav_invite)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent carries
        // the text.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Play with me on Star Kalyan Online"))
    }

    @Test
    fun logOutClearsTheTokenAndOpensLogin() {
        val d = dashboard()
        d.nav(R.id.nav_logout)
        assertNull(prefs.getString("token", null))
        assertEquals(LoginActivity::class.java.name, started().component?.className)
        assertTrue(d.isFinishing)
    }

    @Test
    fun contactShowsTheConfiguredNumbersAndCalls() {
        dashboard().nav(R.id.nav_contact)
        val contact = follow(ContactActivity::class.java)
        // "N/A" is what the field holds before the contact values arrive.
        waitFor("the contact values") { contact.text(R.id.tvPhone) != "N/A" }
        assertEquals(StubBackend.config.getString("phone"), contact.text(R.id.tvPhone))
        assertEquals(StubBackend.config.getString("whatsapp"), contact.text(R.id.tvWhatsApp))
        assertEquals(StubBackend.config.getString("email"), contact.text(R.id.tvEmail))
        contact.tap(R.id.cardCall)
        val call = started()
        assertEquals(Intent.ACTION_VIEW, call.action)
        assertEquals("tel:" + StubBackend.config.getString("phone"), call.dataString)

        // The space is dropped and 91 is put in front. For example, "91234 56780" becomes
        // 919123456780 in the wa.me link.
        assertTrue(WhatsAppHelper.openChat(contact, "91234 56780"))
        assertEquals("https://wa.me/919123456780", started().dataString)
    }

    @Test
    fun infoScreensOpenFromTheDrawerWithTheirText() {
        val d = dashboard()
        d.nav(R.id.nav_how_to_play)
        assertEquals(d.getString(R.string.about_us_body), follow(HowToPlayActivity::class.java).text(R.id.tvHowToPlay))
        d.nav(R.id.nav_legal)
        assertEquals(d.getString(R.string.legal_details_body), follow(LegalDetailsActivity::class.java).text(R.id.tvLegalDetails))
        d.nav(R.id.nav_policy)
        val policy = follow(PrivacyPolicyActivity::class.java)
        val url = shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("file:///android_asset/privacy_policy.html", url)
        // The WebView's file URL is mapped back to its asset path, so the page text can be read
        // straight from the app's assets.
        val page = app.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
        assertTrue(page.contains("<h1>Privacy policy</h1>"))
    }
}
