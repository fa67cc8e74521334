/*
 * Covers deposits and withdrawals end to end against StubBackend. Each test reaches its screen the
 * way a user would, through the dashboard and wallet for deposits or the drawer for withdrawals.
 * It then checks the request the stub records, the message shown and the history list. Requests
 * refused below the minimum are checked to leave no entry in StubBackend.requests.
 */
package com.tormeno.starkalyanonline

import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

class FundsTest : AppTest() {
    /**
     * A getter, so each use looks the account up again in the stub's map.
     */
    private val active get() = StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!

    private fun deposit(): DepositActivity {
        signIn()
        val d = launch(DashboardActivity::class.java)
        waitFor("the wallet action") { "5000" in d.shown() }
        // Tapping the shown balance is the way into the wallet screen.
        d.tapText("5000")
        val wallet = follow(WalletActivity::class.java)
        waitFor("the balance") { wallet.text(R.id.tvWalletAmount).endsWith("Points") }
        wallet.tap(R.id.btnDeposit)
        return follow(DepositActivity::class.java)
    }

    @Test
    fun aDepositRequestIsPendingAndListedInDepositHistory() {
        val screen = deposit()
        assertEquals("Current Points: 5000", screen.text(R.id.tv_current_points))
        // The third preset amount button is expected to fill in 1000.
        screen.tap(R.id.btn_amount_3)
        screen.tap(R.id.btn_confirm_payment)
        waitFor("the request") { active.deposits.size == 1 }
        val sent = active.deposits.single()
        assertEquals(1000, sent.getInt("amount"))
        assertEquals("pending", sent.getString("status"))
        assertEquals(app.getString(R.string.app_name), sent.getString("app_name"))
        waitFor("the backend's message") { toast() == "Deposit request sent. It will be added once confirmed." }

        // The confirmed deposit is inserted ahead of the pending request in the stub's list. Yet
        // the expected rows put the pending request first and this one second.
        active.deposits.add(0, org.json.JSONObject().put("id", 9).put("amount", 700).put("status", "confirmed")
            .put("app_name", "Star Kalyan Online").put("created_at", "2026-12-10T14:30:00.123456Z"))
        screen.tap(R.id.btn_deposit_history)
        val history = westOfUtc { follow(DepositHistoryActivity::class.java) }
        val list = history.findViewById<RecyclerView>(R.id.rvDeposits)
        waitFor("the history") { list.childCount == 2 }
        val row = shownTexts(list.getChildAt(0))
        assertTrue(row.toString(), row.containsAll(listOf("Rs 1000", "Pending", "App: Star Kalyan Online")))
        assertTrue(shownTexts(list.getChildAt(1)).contains("Date: 10 Dec 2026, 09:30 AM"))
    }

    @Test
    fun aDepositUnderTheMinimumIsRefusedBeforeAnyRequest() {
        val screen = deposit()
        screen.type(R.id.et_amount, "50")
        screen.tap(R.id.btn_confirm_payment)
        // The error sits on the TextInputLayout, and no deposit request is recorded.
        assertEquals("Minimum deposit is Rs 100", screen.findViewById<TextInputLayout>(R.id.text_input_layout_amount).error)
        assertFalse("POST /api/deposit-request" in StubBackend.requests)
    }

    private fun withdraw(): WithdrawActivity {
        // Set before sign-in, so the method spinner ends up with exactly one entry.
        active.payment.put("google_pay", "9876543210@okaxis")
        signIn()
        val d = launch(DashboardActivity::class.java)
        waitFor("the drawer") { "5000" in d.shown() }
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_withdraw, 0)
        return follow(WithdrawActivity::class.java).also { w ->
            waitFor("the funds and methods") {
                // Waits for both the balance and the single method, since they come from separate
                // replies.
                w.text(R.id.tv_current_points) == "Current Points: 5000" && w.findViewById<Spinner>(R.id.spinner_methods).count == 1
            }
        }
    }

    @Test
    fun aWithdrawRequestInsideTheWindowIsRecordedAndListed() {
        val screen = withdraw()
        assertEquals("Google Pay: 9876543210@okaxis", screen.findViewById<Spinner>(R.id.spinner_methods).selectedItem)
        assertEquals("Withdrawal Time: 12:00 AM to 11:59 PM", screen.text(R.id.tv_withdraw_time))
        // Two increments bring the amount to the 600 that the stub later records.
        screen.tap(R.id.btn_increment)
        screen.tap(R.id.btn_increment)
        // The outcome depends on the device clock. The test expects refusal on a Sunday or from
        // 23:59 on, and a recorded request otherwise.
        val open = LocalDate.now().dayOfWeek != DayOfWeek.SUNDAY && LocalTime.now() < LocalTime.of(23, 59)
        screen.tap(R.id.btn_submit_withdraw)
        if (!open) {
            assertEquals("Withdraw time is closed.", toast())
            assertFalse("POST /api/withdraw-request" in StubBackend.requests)
            return
        }
        waitFor("the request") { toast() == "Withdraw request submitted" }
        val sent = active.withdraws.single()
        assertEquals(listOf(600, "9876543210@okaxis", "pending"), listOf(sent.getInt("amount"), sent.getString("transfer_to"), sent.getString("status")))

        // Opens a fresh dashboard and withdraw screen, so the history button is tapped on a screen
        // whose values are loaded again.
        withdraw().tap(R.id.btn_withdraw_history)
        val history = follow(WithdrawHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.rvWithdraws)
        waitFor("the history") { list.childCount == 1 }
        assertTrue(shownTexts(list.getChildAt(0)).containsAll(listOf("Rs 600", "Pending", "To: 9876543210@okaxis")))
    }

    @Test
    fun aWithdrawUnderTheMinimumIsRefused() {
        val screen = withdraw()
        screen.type(R.id.et_amount, "400")
        screen.tap(R.id.btn_submit_withdraw)
        assertEquals("Minimum withdraw is Rs 500", toast())
        assertFalse("POST /api/withdraw-request" in StubBackend.requests)
    }
}
