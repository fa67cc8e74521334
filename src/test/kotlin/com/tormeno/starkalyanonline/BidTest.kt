/*
 * Places bids of each game type through the real screens and checks what StubBackend recorded:
 * game type, session, digit and pana fields, bid date and the account's remaining funds. Some
 * tests reach a game from the dashboard's Play button. Others launch the bid screen directly with
 * a hand-made market whose open time decides whether the cut-off has passed. It also covers
 * refusals made on the device before any request, refusals returned by the backend, and a batch in
 * which one bid fails.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BidTest : AppTest() {
    /**
     * A getter, so every read looks the account up again and sees the latest bids and funds.
     */
    private val account get() = StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!

    /** Opens the open market's game types from its Play button on the dashboard. */
    private fun gameTypes(): GameType {
        signIn()
        val d = launch(DashboardActivity::class.java)
        // The markets load asynchronously, so Play is tapped only once it is on screen.
        waitFor("the markets") { "Play" in d.shown() }
        d.tapText("Play")
        return follow(GameType::class.java)
    }

    private fun waitForBidStatus() = waitFor("the bid status") { dialogMessage() != null }

    @Test
    fun singleDigitBidsArePlacedFromTheOpenMarket() {
        val types = gameTypes()
        assertEquals("KALYAN MORNING", types.text(R.id.tvTitle))
        types.tapText("Single digit")
        val bid = follow(BiddingActivity::class.java)
        bid.tapText("3")
        bid.tapText("7")
        bid.type(R.id.etPoints, "20")
        bid.tap(R.id.btnSubmitBid)
        waitForBidStatus()
        assertEquals("Bid placed successfully", dialogMessage())
        assertEquals(listOf("3", "7"), account.bids.map { it.getString("digit") }.sorted())
        account.bids.forEach {
            assertEquals("SINGLE DIGIT", it.getString("game_type"))
            assertEquals("Open", it.getString("session"))
            assertEquals(20, it.getInt("points"))
        }
        // Two digits at 20 points each: 5000 less 40 leaves 4960.
        assertEquals(4960, account.funds)
    }

    @Test
    fun doublePanaFoundBySearchAndJodiBidsArePlaced() {
        val types = gameTypes()
        types.tapText("Double pana")
        val pana = follow(PanaBidActivity::class.java)
        pana.type(R.id.etSearch, "550")
        pana.tapText("550")
        // The close session is chosen by checking the radio button directly, so the bid's session
        // must read Close.
        pana.findViewById<android.widget.RadioButton>(R.id.rbClose).isChecked = true
        pana.type(R.id.etPoints, "15")
        pana.tap(R.id.btnSubmit)
        waitForBidStatus()
        assertEquals("All bids placed successfully!", dialogMessage())

        types.tapText("Jodi digit")
        val jodi = follow(PanaBidActivity::class.java)
        jodi.type(R.id.etSearch, "45")
        jodi.tapText("45")
        jodi.type(R.id.etPoints, "10")
        jodi.tap(R.id.btnSubmit)
        waitFor("the jodi bid") { account.bids.size == 2 }

        // Destructuring takes the bids in the order they were recorded: pana first, then jodi.
        val (double, pair) = account.bids
        assertEquals(listOf("DOUBLE PANA", "Close", "550"), listOf(double.getString("game_type"), double.getString("session"), double.getString("pana")))
        // Jodi 45 is sent as pana "4" and digit "5" under the game type DOUBLE DIGIT.
        assertEquals(listOf("DOUBLE DIGIT", "4", "5"), listOf(pair.getString("game_type"), pair.getString("pana"), pair.getString("digit")))
        assertEquals(5000 - 15 - 10, account.funds)
    }

    @Test
    fun halfAndFullSangamBidsArePlaced() {
        val types = gameTypes()
        types.tapText("Half sangam")
        val half = follow(SangamBidActivity::class.java)
        half.type(R.id.etHalfDigit, "4")
        half.tap(R.id.btnSelectClosePana)
        pickFromDialog("128")
        half.type(R.id.etPoints, "10")
        half.tap(R.id.btnSubmit)
        waitForBidStatus()

        types.tapText("Full sangam")
        val full = follow(SangamBidActivity::class.java)
        full.tap(R.id.btnSelectClosePana)
        pickFromDialog("137")
        full.tap(R.id.btnSelectOpenPana)
        pickFromDialog("000")
        full.type(R.id.etPoints, "10")
        full.tap(R.id.btnSubmit)
        waitFor("the full sangam bid") { account.bids.size == 2 }

        val (h, f) = account.bids
        assertEquals(listOf("HALF SANGAM", "Open", "128", "4"), listOf(h.getString("game_type"), h.getString("session"), h.getString("pana"), h.getString("digit")))
        assertEquals(listOf("FULL SANGAM", "137", "000"), listOf(f.getString("game_type"), f.getString("pana"), f.getString("digit")))
        // A full sangam bid carries no session; the field is JSON null.
        assertTrue(f.isNull("session"))
    }

    /**
     * Builds the market extras by hand. With a close time of 23:59, an open time of 23:58 keeps
     * the open cut-off ahead for nearly the whole day, while 00:00 puts it already past for today.
     */
    private fun <A : android.app.Activity> market(type: Class<A>, title: String, openTime: String = "23:58"): A {
        signIn()
        val game = JSONObject().put("id", 1).put("game_name_hindi", "KALYAN MORNING").put("open_time", openTime).put("close_time", "23:59")
        return launch(type, Intent(app, type).putExtra("gamedata", game.toString()).putExtra("title", title).putExtra("starline", false))
    }

    private fun singleDigit(openTime: String = "23:58") = market(BiddingActivity::class.java, "Single digit", openTime)

    @Test
    fun aLaterDayPickedWestOfUtcIsSentAndIsNotPastTheOpenTime() = westOfUtc {
        val day = java.time.LocalDate.now().plusDays(1)
        val shown = day.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        val digit = singleDigit(openTime = "00:00")
        // The single digit screen opens its picker from the date field's end icon; the others open
        // theirs by tapping the field's layout.
        digit.findViewById<android.view.View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        confirmPicker(digit, pickerValue(day))
        assertEquals(shown, digit.text(R.id.etDate))
        digit.tapText("5")
        digit.type(R.id.etPoints, "10")
        digit.tap(R.id.btnSubmitBid)
        waitFor("the single digit bid") { account.bids.size == 1 }

        val pana = market(PanaBidActivity::class.java, "Single pana", openTime = "00:00")
        pana.tap(R.id.tilDate)
        confirmPicker(pana, pickerValue(day))
        pana.tapText("128")
        pana.type(R.id.etPoints, "10")
        pana.tap(R.id.btnSubmit)
        waitFor("the pana bid") { account.bids.size == 2 }

        val full = market(SangamBidActivity::class.java, "Full sangam", openTime = "00:00")
        full.tap(R.id.tilDate)
        confirmPicker(full, pickerValue(day))
        full.tap(R.id.btnSelectClosePana)
        pickFromDialog("137")
        full.tap(R.id.btnSelectOpenPana)
        pickFromDialog("000")
        full.type(R.id.etPoints, "10")
        full.tap(R.id.btnSubmit)
        waitFor("the full sangam bid") { account.bids.size == 3 }
        // All three bids must carry the same day, formatted dd/MM/yyyy as shown.
        assertEquals(listOf(shown, shown, shown), account.bids.map { it.getString("bid_date") })
    }

    @Test
    fun aPanaBatchWithAFailedBidIsReportedAsFailed() {
        val pana = market(PanaBidActivity::class.java, "Single pana")
        pana.tapText("128")
        pana.tapText("137")
        pana.type(R.id.etPoints, "10")
        // From here StubBackend answers the bid path with 503. Of the two panas only one is
        // expected to be recorded, the dialog must name the failure, and the screen must stay
        // open.
        StubBackend.outages["bid"] = 503
        pana.tap(R.id.btnSubmit)
        waitFor("the batch") { dialogMessage() != null }
        assertEquals(1, account.bids.size)
        assertTrue(dialogMessage()!!.contains("Service unavailable"))
        assertFalse(pana.isFinishing)
    }

    @Test
    fun halfSangamPickersOfferTheDigitsThenThePanas() {
        // Half sangam on BiddingActivity picks an open digit from 0 to 9, then a close pana from a
        // list of three-digit entries.
        val half = market(BiddingActivity::class.java, "Half sangam")
        fun items() = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
            .let { list -> (0 until list.count).map { list.getItemAtPosition(it).toString() } }
        half.tapText("Choose Open Digit")
        assertEquals((0..9).map { it.toString() }, items())
        pickFromDialog("4")
        half.tapText("Choose Close Panna")
        assertTrue(items().containsAll(listOf("128", "550", "000")) && items().all { it.length == 3 })
    }

    @Test
    fun bidRulesRefuseBadBidsBeforeOrAtTheBackend() {
        val bid = singleDigit()
        bid.type(R.id.etPoints, "50")
        bid.tap(R.id.btnSubmitBid)
        waitFor("the selection refusal") { "Please select at least one digit." in bid.shown() }

        bid.tapText("5")
        // One below the configured minimum, such as 9 with the default of 10, must be refused with
        // a field error and no request.
        bid.type(R.id.etPoints, (Config.MIN_BID - 1).toString())
        bid.tap(R.id.btnSubmitBid)
        assertEquals("Min ${Config.MIN_BID}", bid.findViewById<android.widget.EditText>(R.id.etPoints).error)
        assertFalse(StubBackend.requests.contains("POST /api/bid"))

        // Funds are cut below the stake, so the device passes the bid and the backend refuses it,
        // leaving funds unchanged.
        account.funds = 30
        bid.type(R.id.etPoints, "50")
        bid.tap(R.id.btnSubmitBid)
        waitFor("the backend's refusal") { "Insufficient balance." in bid.shown() }
        assertEquals(30, account.funds)

        // An open time of 00:00 has passed for any time later today, so the bid is refused and
        // nothing is recorded.
        val late = singleDigit(openTime = "00:00")
        late.tapText("5")
        late.type(R.id.etPoints, "10")
        late.tap(R.id.btnSubmitBid)
        waitFor("the cut-off refusal") { "Open time has passed." in late.shown() }
        assertTrue(account.bids.isEmpty())
    }
}
