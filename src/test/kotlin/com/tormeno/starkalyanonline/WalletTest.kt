/*
 * Drives the wallet screens (profile, payout details, statement and point transfer) through the
 * running app against StubBackend. Each test seeds account state directly in the stub and opens a
 * screen from the dashboard or its drawer. It then checks the screen text and also what the stub
 * stored or was asked for, so a check cannot pass on the display alone.
 */
package com.tormeno.starkalyanonline

import android.graphics.Color
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WalletTest : AppTest() {
    /**
     * These are getters, not stored values, so each use looks the account up again and reaches
     * whichever Account object the map holds at that moment.
     */
    private val active get() = StubBackend.accounts[StubBackend.ACTIVE_PHONE]!!
    private val inactive get() = StubBackend.accounts[StubBackend.INACTIVE_PHONE]!!

    private fun dashboard(): DashboardActivity {
        signIn()
        // The dashboard only counts as ready once its tvAmount view exists, and both helpers below
        // start from that point.
        return launch(DashboardActivity::class.java).also { d -> waitFor("the wallet action") { d.findViewById<TextView>(R.id.tvAmount) != null } }
    }

    private fun <A : android.app.Activity> fromDrawer(item: Int, type: Class<A>): A {
        // This triggers the drawer item's action directly instead of opening the drawer and
        // tapping it.
        dashboard().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return follow(type)
    }

    @Test
    fun walletShowsPointsAndSavesTheEditedProfile() {
        // The figure is large enough that en-IN grouping (12,34,567) differs from plain thousands
        // grouping, so the wallet's format is really checked.
        active.funds = 1234567
        val d = dashboard()
        d.tapText("1234567")
        val wallet = follow(WalletActivity::class.java)
        // The expected text comes from the same locale formatter rather than a hard-coded string.
        val indian = java.text.NumberFormat.getNumberInstance(java.util.Locale("en", "IN")).format(1234567)
        waitFor("the profile") { wallet.text(R.id.tvWalletAmount) == "$indian Points" }
        assertEquals("Asha Verma", wallet.text(R.id.tvUserName))
        assertEquals("asha@mail.example", wallet.text(R.id.tvUserEmail))

        wallet.tap(R.id.btnEditProfile)
        // A single space must count as empty: the save is refused with "Required" and no update
        // request reaches the stub.
        wallet.type(R.id.etName, " ")
        wallet.tap(R.id.btnSaveChanges)
        assertEquals("Required", wallet.findViewById<EditText>(R.id.etName).error)
        assertFalse("POST /api/update-user" in StubBackend.requests)

        wallet.type(R.id.etName, "Asha V")
        wallet.type(R.id.etEmail, "asha.v@mail.example")
        wallet.tap(R.id.btnSaveChanges)
        waitFor("the reloaded profile") { wallet.text(R.id.tvUserName) == "Asha V" }
        assertEquals("asha.v@mail.example", wallet.text(R.id.tvUserEmail))
        // Checking the stub's account shows the new name was sent, not just shown on screen.
        assertEquals("Asha V", active.name)
    }

    @Test
    fun payoutDetailsLoadSaveAndCheckTheBankSegment() {
        active.payment.put("google_pay", "9876543210@okaxis").put("bank_name", "State Bank")
        val pay = fromDrawer(R.id.nav_payments, PaymentActivity::class.java)
        waitFor("the saved details") { pay.text(R.id.et_googlepay) == "9876543210@okaxis" }
        assertEquals("State Bank", pay.text(R.id.et_bank_name))

        pay.type(R.id.et_phonepe, "asha@ybl")
        pay.tap(R.id.btn_confirm)
        waitFor("the update") { toast() == "Updated successfully" }
        // The PhonePe field is stored under the "phone_pay" key.
        assertEquals("asha@ybl", active.payment.getString("phone_pay"))

        pay.tap(R.id.btn_segment_bank)
        pay.type(R.id.et_acc_name, "Asha Verma")
        // Only the holder name is filled, so the bank segment must refuse the save and store none
        // of the bank fields.
        pay.tap(R.id.btn_confirm)
        assertEquals("Fill all bank details", toast())
        assertTrue(active.payment.isNull("account_holder"))
    }

    @Test
    fun statementListsATransferAndABidInTheirColours() {
        inactive.funds = 2000
        // post gives the HTTP status. The inactive account gets 2000 so it can send 1500; the bid
        // then costs the active account 25.
        assertEquals(200, post("transfer-funds", StubBackend.INACTIVE_PHONE, JSONObject().put("amount", 1500).put("phone", StubBackend.ACTIVE_PHONE)))
        assertEquals(200, post("bid", StubBackend.ACTIVE_PHONE, JSONObject().put("game_id", 1).put("game_type", "SINGLE DIGIT")
            .put("points", 25).put("session", "Open").put("digit", "4")))
        val statement = fromDrawer(R.id.nav_statement, StatementActivity::class.java)
        val rows = statement.findViewById<LinearLayout>(R.id.container_transactions)
        // The stub lists transactions newest first, so the bid, made second, is row 0 and the
        // transfer credit row 1.
        waitFor("the statement") { rows.childCount == 2 }
        val bid = rows.getChildAt(0).findViewById<TextView>(R.id.tv_txn_amount)
        val credit = rows.getChildAt(1).findViewById<TextView>(R.id.tv_txn_amount)
        assertEquals("Amount: 25 Points", bid.text.toString())
        assertEquals("Amount: 1500 Points", credit.text.toString())
        assertEquals(statement.getColor(R.color.errorColor), bid.currentTextColor)
        assertEquals(statement.getColor(R.color.successColor), credit.currentTextColor)
        assertTrue(statement.shown().contains("Description: Transfer from ${StubBackend.INACTIVE_PHONE}"))
    }

    @Test
    fun transferMovesPointsAndKeepsItsRules() {
        val transfer = fromDrawer(R.id.nav_transfer, TransferActivity::class.java)
        // 5000 is the balance the stub seeds for the active account.
        assertEquals("Current Points: 5000", transfer.text(R.id.tvCurrent))
        transfer.type(R.id.etPhone, StubBackend.INACTIVE_PHONE)
        transfer.tap(R.id.btnQuick1)
        transfer.tap(R.id.btnTransfer)
        // The first quick amount must fall under the 1000 minimum, since it is refused here before
        // any request is made.
        assertEquals("Min 1000", transfer.findViewById<EditText>(R.id.etPoints).error)

        transfer.tap(R.id.btnQuick2)
        transfer.tap(R.id.btnTransfer)
        // The second quick amount moves 1000: the sender goes from 5000 to 4000 and the receiver
        // from 0 to 1000.
        waitFor("the new balance") { transfer.text(R.id.tvCurrent) == "Current Points: 4000" }
        assertEquals("Points transferred", toast())
        assertEquals(4000, active.funds)
        assertEquals(1000, inactive.funds)

        transfer.type(R.id.etPhone, "0000000000")
        transfer.type(R.id.etPoints, "1000")
        transfer.tap(R.id.btnTransfer)
        // The stub refuses an unknown phone with HTTP 200 and a message, and the balance must stay
        // at 4000.
        waitFor("the refusal") { toast() == "No account with this phone number." }
        assertEquals("Current Points: 4000", transfer.text(R.id.tvCurrent))
        assertEquals(4000, active.funds)

        // The outage answers only the next transfer-funds request, with HTTP 200 and an HTML page
        // instead of JSON, which the app must report as an unreadable reply.
        StubBackend.outages["transfer-funds"] = 200
        transfer.type(R.id.etPoints, "1000")
        transfer.tap(R.id.btnTransfer)
        waitFor("the unreadable reply") { toast() == "Error: unexpected reply" }
        assertEquals("Current Points: 4000", transfer.text(R.id.tvCurrent))
    }
}
