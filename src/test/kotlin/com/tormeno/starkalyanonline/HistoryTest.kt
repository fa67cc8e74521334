/*
 * Checks the bidding and winning history screens against bids and wins held by StubBackend. rows
 * flattens each visible list item into one string of its shown texts, and pickRange drives the
 * date-range picker. The tests check what each list shows, how date ranges include or drop rows,
 * and the empty-state message from the backend.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset

class HistoryTest : AppTest() {
    private fun rows(screen: AppCompatActivity, list: Int): List<String> {
        val rv = screen.findViewById<RecyclerView>(list)
        // Only items the RecyclerView has laid out count as children, so each wait checks the row
        // count before reading the rows.
        return (0 until rv.childCount).map { shownTexts(rv.getChildAt(it)).joinToString(" | ") }
    }

    /** Picks the range in the screen's own date-range picker, as its OK button would. */
    private fun pickRange(screen: AppCompatActivity, from: LocalDate, to: LocalDate) {
        screen.tap(R.id.btnPickRange)
        confirmPicker(screen, androidx.core.util.Pair(pickerValue(from), pickerValue(to)))
    }

    @Test
    fun biddingHistoryListsPlacedBidsAndFiltersByDate() {
        val phone = StubBackend.ACTIVE_PHONE
        // Bids are posted straight to the stub before sign-in, so the screen finds them on its
        // first load.
        post("bid", phone, JSONObject().put("game_id", 1).put("game_type", "SINGLE DIGIT").put("points", 20).put("session", "Close").put("digit", "7"))
        // A DOUBLE DIGIT bid with pana "4" and digit "5" is expected to show as JODI DIGIT with
        // Jodi: 45.
        post("bid", phone, JSONObject().put("game_id", 1).put("game_type", "DOUBLE DIGIT").put("points", 10).put("session", "Open").put("pana", "4").put("digit", "5"))
        post("starline-bid", phone, JSONObject().put("game_id", 11).put("game_type", "SINGLE PANA").put("points", 10).put("pana", "128").put("digit", 1))
        signIn()
        // The "custom" extra chooses the list: false gives the market bids here, and true gives
        // the starline bids below.
        val history = launch(BiddingHistory::class.java, Intent(app, BiddingHistory::class.java).putExtra("custom", false))
        waitFor("the bids") { rows(history, R.id.rvBiddingHistory).size == 2 }
        val (single, jodi) = rows(history, R.id.rvBiddingHistory)
        assertTrue(single, single.contains("KALYAN MORNING  /  SINGLE DIGIT | Session: Close | CloseDigit: 7 | Points: 20"))
        assertTrue(jodi, jodi.contains("KALYAN MORNING  /  JODI DIGIT | Jodi: 45 | Points: 10"))

        // Today's date is taken in UTC, and the picker ranges are built around it.
        val placed = LocalDate.now(ZoneOffset.UTC)
        pickRange(history, placed.minusDays(3), placed.minusDays(1))
        waitFor("the filtered list") { rows(history, R.id.rvBiddingHistory).isEmpty() }
        westOfUtc { pickRange(history, placed, placed) }
        waitFor("today's bids") { rows(history, R.id.rvBiddingHistory).size == 2 }
        assertTrue(history.text(R.id.tvSelectedRange).startsWith("From: ${placed.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))}"))

        val starline = launch(BiddingHistory::class.java, Intent(app, BiddingHistory::class.java).putExtra("custom", true))
        waitFor("the starline bids") { rows(starline, R.id.rvBiddingHistory).size == 1 }
        assertTrue(rows(starline, R.id.rvBiddingHistory)[0].contains("STAR 11:59 PM  /  SINGLE PANA | Starline | Pana: 128"))
    }

    @Test
    fun winningHistoryListsSeededWinsFiltersThemAndShowsTheBackendsMessage() {
        signIn()
        val wins = launch(WinningHistoryActivity::class.java, Intent(app, WinningHistoryActivity::class.java).putExtra("custom", false))
        waitFor("the winnings") { rows(wins, R.id.rvWinningHistory).size == 2 }
        assertEquals(wins.getString(R.string.all_winnings), wins.text(R.id.tvSelectedRange))
        val first = rows(wins, R.id.rvWinningHistory)[0]
        assertTrue(first, first.contains("KALYAN MORNING / SINGLE DIGIT | Open | OpenDigit: 4 | Bid Points: 20 | Win Points: 190"))

        val today = LocalDate.now()
        // Both seeded wins are kept for days 20 to 2 ago and both are dropped for days 19 to 3
        // ago. Together these put one win on each boundary day, so both ends of a range are
        // inclusive.
        pickRange(wins, today.minusDays(20), today.minusDays(2))
        waitFor("both ends kept") { rows(wins, R.id.rvWinningHistory).size == 2 }
        pickRange(wins, today.minusDays(19), today.minusDays(3))
        waitFor("both rows outside") { rows(wins, R.id.rvWinningHistory).isEmpty() }
        // Only the older win falls in days 25 to 20 ago, and it is the one with pana 128.
        westOfUtc { pickRange(wins, today.minusDays(25), today.minusDays(20)) }
        waitFor("the older win") { rows(wins, R.id.rvWinningHistory).size == 1 }
        assertTrue(rows(wins, R.id.rvWinningHistory)[0].contains("Pana: 128"))

        signIn(StubBackend.INACTIVE_PHONE)
        // Launched with no "custom" extra, for an account that has no wins.
        val none = launch(WinningHistoryActivity::class.java)
        waitFor("the backend's message") { "No winning history found." in none.shown() }
    }
}
