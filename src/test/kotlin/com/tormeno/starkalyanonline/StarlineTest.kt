/*
 * Covers the starline screen, the results charts and the game rates list, all fed by StubBackend.
 * A starline game leads to GameType, which offers only the starline bet types. The bids placed
 * there land in the stub account's starlineBids. Results open from both a market row and a
 * starline row, and each row shows date, session, pana and digit. Rates are shown with spaces in
 * their names, and an empty list shows an error text.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class StarlineTest : AppTest() {
    private fun starline(): StarlineActivity {
        signIn()
        val d = launch(DashboardActivity::class.java)
        // "Play" in the wait means the markets' states have loaded before Starline is tapped.
        waitFor("the home screen") { "Starline" in d.shown() && "Play" in d.shown() }
        d.tapText("Starline")
        return follow(StarlineActivity::class.java).also { s -> waitFor("the starline games") { "STAR 11:59 PM" in s.shown() } }
    }

    @Test
    fun starlineShowsGamesRatesAndPlaysWithStarlineOptionsOnly() {
        val s = starline()
        // The rate pill text keeps the underscore, unlike the game rates screen checked below.
        waitFor("the rate pills") { "SINGLE_DIGIT 10-95" in s.shown() }
        val shown = s.shown()
        assertTrue(shown.containsAll(listOf("***-*", "370-0", "Play", "Closed", "Open now", "Closed for today", "Bid history", "Win history")))
        s.tapText("Play")
        val types = follow(GameType::class.java)
        assertEquals("STAR 11:59 PM", types.text(R.id.tvTitle))
        val options = types.shown()
        assertTrue(options.containsAll(listOf("Single digit", "Single pana", "Double pana", "Triple pana")))
        assertFalse(options.any { it in listOf("Jodi digit", "Half sangam", "Full sangam") })

        types.tapText("Single digit")
        val bid = follow(BiddingActivity::class.java)
        bid.tapText("9")
        bid.type(R.id.etPoints, "10")
        bid.tap(R.id.btnSubmitBid)
        // An open dialog is taken as the sign that the bid reply arrived.
        waitFor("the starline bid") { dialogMessage() != null }
        val placed = StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!.starlineBids.single()
        assertEquals(listOf("STAR 11:59 PM", "9", "SINGLE DIGIT"), listOf(placed.getString("name"), placed.getString("digit"), placed.getString("game_type")))

        // The GameType screen is used again after the first bid, for a pana bid on the same game.
        types.tapText("Single pana")
        val pana = follow(PanaBidActivity::class.java)
        pana.tapText("128")
        pana.type(R.id.etPoints, "10")
        pana.tap(R.id.btnSubmit)
        waitFor("the starline pana bid") { StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!.starlineBids.size == 2 }
        val sum = StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!.starlineBids[1]
        // The expected digit 1 matches the last digit of 1 + 2 + 8 = 11.
        assertEquals(listOf("128", "1"), listOf(sum.getString("pana"), sum.getString("digit")))
    }

    private fun rows(results: ResultsActivity): List<List<String>> {
        val rv = results.findViewById<RecyclerView>(R.id.rv_results)
        return (0 until rv.childCount).map { i ->
            listOf(R.id.tv_date, R.id.tv_session, R.id.tv_pana, R.id.tv_digit).map { rv.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun resultsChartsOpenFromAMarketAndFromAStarlineGame() {
        signIn()
        val d = launch(DashboardActivity::class.java)
        waitFor("the markets") { "KALYAN MORNING" in d.shown() }
        d.findViewById<RecyclerView>(R.id.rvGames).getChildAt(0).findViewById<android.view.View>(R.id.btnCalendar).performClick()
        val market = follow(ResultsActivity::class.java)
        waitFor("the market results") { rows(market).size == 3 }
        // Dates use the device's local day and the same dd/MM/yyyy pattern as the rows.
        val day = { ago: Long -> LocalDate.now().minusDays(ago).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) }
        assertEquals("KALYAN MORNING", market.text(R.id.gameName))
        assertEquals(listOf(day(1), "Open", "128", "1"), rows(market)[0])
        assertEquals(listOf(day(2), "Open", "349", "6"), rows(market)[2])

        val milan = launch(ResultsActivity::class.java, Intent(app, ResultsActivity::class.java).putExtra("id", 2).putExtra("game_name", "MILAN DAY"))
        waitFor("both sessions of one row") { rows(milan).size == 2 }
        // One market result with both sides filled is expected to show as two rows on the same
        // day, one for Open and one for Close.
        assertEquals(listOf(listOf(day(0), "Open", "237", "2"), listOf(day(0), "Close", "555", "5")), rows(milan))

        // Queues an answer with status 200 for the starline rates request, and the results chart
        // must still open.
        StubBackend.outages["starline-rates"] = 200
        val s = starline()
        // Row 1 is the second starline game, and its title gets a "(Starline)" suffix on the
        // results screen.
        s.findViewById<RecyclerView>(R.id.rvStarlineGames).getChildAt(1).findViewById<android.view.View>(R.id.btnCalendar).performClick()
        val star = follow(ResultsActivity::class.java)
        waitFor("the starline results") { rows(star).size == 2 }
        assertEquals("STAR 12:01 AM (Starline)", star.text(R.id.gameName))
        assertEquals("370", rows(star)[0][2])
        assertTrue("POST /api/starline-getGameResults" in StubBackend.requests)

        // An id with no results gives a toast and an empty list, not an error screen.
        val unknown = launch(ResultsActivity::class.java, Intent(app, ResultsActivity::class.java).putExtra("id", 99).putExtra("game_name", "NONE"))
        waitFor("the empty answer") { toast() == "No results available" }
        assertTrue(rows(unknown).isEmpty())
    }

    @Test
    fun gameRatesListTheRatesWithSpacesInTheirNames() {
        signIn()
        val d = launch(DashboardActivity::class.java)
        waitFor("the home screen") { "Game rates" in d.shown() }
        d.tapText("Game rates")
        val rates = follow(GameRatesActivity::class.java)
        waitFor("the rates") { "SINGLE DIGIT" in rates.shown() }
        val shown = rates.shown()
        assertTrue(shown.containsAll(listOf("JODI DIGIT", "FULL SANGAM", "Rs 100000")))
        // No shown text may hold an underscore, though the stub's rate names do, as the starline
        // pills show.
        assertFalse(shown.any { it.contains("_") })

        // Clears the stub's rate list so that a fresh screen gets an empty answer.
        StubBackend.gameRates.clear()
        val empty = launch(GameRatesActivity::class.java)
        waitFor("the empty state") { empty.text(R.id.tv_error) == "No rates available" }
    }
}
