/*
 * Drives the login, sign-up and forgot-password screens through their fields and buttons and
 * checks where each one leads. The checks cover the next activity started and its extras, the
 * stored token, the toast or field error shown, and what StubBackend recorded. Tests follow the
 * started intents one screen at a time.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthTest : AppTest() {
    private fun logIn(phone: String, password: String) = launch(LoginActivity::class.java).apply {
        type(R.id.etPhone, phone)
        type(R.id.etPassword, password)
        tap(R.id.btnLogin)
    }

    @Test
    fun activeAccountLogsInToTheDashboard() {
        logIn(StubBackend.ACTIVE_PHONE, StubBackend.ACTIVE_PASSWORD)
        // follow fails unless the next started activity is the dashboard, and by then the token
        // must be stored.
        follow(DashboardActivity::class.java)
        assertNotNull(prefs.getString("token", null))
    }

    @Test
    fun inactiveAccountLogsInToTheDailyQuizWithItsNameAndPhone() {
        // An inactive account goes to the daily market screen instead, carrying the backend's name
        // and the phone as extras.
        logIn(StubBackend.INACTIVE_PHONE, StubBackend.INACTIVE_PASSWORD)
        val next = started()
        assertEquals(MarketDailyActivity::class.java.name, next.component?.className)
        assertEquals("Ravi Kumar", next.getStringExtra("userName"))
        assertEquals(StubBackend.INACTIVE_PHONE, next.getStringExtra("userPhone"))
    }

    @Test
    fun wrongPasswordIsRefusedAndStoresNoToken() {
        logIn(StubBackend.ACTIVE_PHONE, "wrong-pass")
        waitFor("the refusal") { toast() == "Invalid credentials" }
        assertNull(prefs.getString("token", null))
    }

    @Test
    fun emptyAndMalformedPhonesAreRefusedBeforeAnyRequest() {
        // Each retyped value replaces the last, so every tap trips the next rule in turn: an empty
        // phone, then five digits, then a three-letter password.
        val login = logIn("", "play1234")
        assertEquals("This field is required", login.findViewById<EditText>(R.id.etPhone).error)
        login.type(R.id.etPhone, "98765")
        login.tap(R.id.btnLogin)
        assertEquals("Enter a valid 10-digit number", login.findViewById<EditText>(R.id.etPhone).error)
        login.type(R.id.etPhone, StubBackend.ACTIVE_PHONE)
        login.type(R.id.etPassword, "abc")
        login.tap(R.id.btnLogin)
        assertEquals("Password must be at least 4 characters", login.findViewById<EditText>(R.id.etPassword).error)
        // StubBackend's request log shows that none of the refused attempts reached the login
        // endpoint.
        assertFalse(StubBackend.requests.contains("POST /api/login"))
    }

    @Test
    fun aStoredValidTokenRoutesWithoutTyping() {
        // Only a token is stored; launching login must route it to the daily market screen with no
        // typing.
        signIn(StubBackend.INACTIVE_PHONE)
        launch(LoginActivity::class.java)
        assertEquals(MarketDailyActivity::class.java.name, started().component?.className)
    }

    @Test
    fun forgotPasswordOpensWhatsAppWithTheTypedNumber() {
        val login = launch(LoginActivity::class.java)
        login.tap(R.id.tvForgotPassword)
        val forgot = follow(ForgotPasswordActivity::class.java)
        // Config.WHATSAPP stays blank until the config reply is read, so the test waits for it
        // before tapping.
        waitFor("the config") { Config.WHATSAPP.isNotBlank() }
        // The space is expected to be dropped, so the message ends with the ten digits run
        // together.
        forgot.type(R.id.etMobile, "98765 43210")
        forgot.tap(R.id.btnRequest)
        val chat = started()
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("wa.me", chat.data?.host)
        assertEquals("/" + StubBackend.config.getString("whatsapp"), chat.data?.path)
        assertTrue(chat.data!!.getQueryParameter("text")!!.endsWith("My mobile number is 9876543210"))

        // Five digits are refused with a toast rather than a field error.
        forgot.type(R.id.etMobile, "12345")
        forgot.tap(R.id.btnRequest)
        assertEquals("Enter a valid 10-digit mobile number", toast())
    }

    private fun register(name: String, phone: String, password: String, confirm: String) =
        launch(LoginActivity::class.java).let { login ->
            login.tap(R.id.btnSignUp)
            follow(RegistrationActivity::class.java).apply {
                type(R.id.etName, name)
                type(R.id.etMobile, phone)
                type(R.id.etPassword, password)
                type(R.id.etConfirmPassword, confirm)
                tap(R.id.btnRegister)
            }
        }

    @Test
    fun newUserSignsUpAndIsRoutedAsLoginRoutesAnInactiveAccount() {
        register("Meena Rao", "9000011111", "meena123", "meena123")
        // Registration saves the token and starts login, which routes the new account like any
        // stored token. A fresh account is inactive, so it lands on the daily market screen.
        follow(LoginActivity::class.java)
        val next = started()
        assertEquals(MarketDailyActivity::class.java.name, next.component?.className)
        assertEquals("Meena Rao", next.getStringExtra("userName"))
        val account = StubBackend.accounts["9000011111"]!!
        assertEquals("meena123", account.password)
        assertFalse(account.status)
    }

    @Test
    fun aDifferentConfirmationIsRefusedBeforeAnyRequest() {
        val screen = register("Meena Rao", "9000011111", "meena123", "meena124")
        // This error sits on the TextInputLayout, while the login test reads its errors from the
        // EditText.
        assertEquals("Passwords do not match", screen.findViewById<TextInputLayout>(R.id.tilConfirmPassword).error)
        assertFalse(StubBackend.requests.contains("POST /api/register"))
    }

    @Test
    fun aTakenPhoneGetsTheBackendsRefusal() {
        register("Someone Else", StubBackend.ACTIVE_PHONE, "abcd1234", "abcd1234")
        // The backend's message reaches the toast through the error listener, and no token is
        // saved.
        waitFor("the refusal") { toast() == "This phone number is already registered." }
        assertNull(prefs.getString("token", null))
    }
}
