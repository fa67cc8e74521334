/*
 * Checks the splash screen's start-up path: it loads the remote config into Config, checks a
 * stored token with the backend, and always ends on the login screen. A missing config field makes
 * fetchRemoteConfig call back with false. The splash then shows its fallback status but still
 * moves on.
 */
package com.tormeno.starkalyanonline

import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SplashTest : AppTest() {
    @Test
    fun splashLoadsConfigAndOpensLogin() {
        val splash = launch(MainActivity::class.java)
        follow(LoginActivity::class.java)
        // The status line is read after the move to login and should still hold the checking text.
        assertEquals(splash.getString(R.string.splash_checking_status), splash.text(R.id.tvLoading))
        assertEquals(StubBackend.config.getString("phone"), Config.PHONE)
        assertEquals(StubBackend.config.getString("whatsapp"), Config.WHATSAPP)
        assertEquals(StubBackend.config.getString("email"), Config.EMAIL)
    }

    @Test
    fun splashClearsATokenTheBackendRejects() {
        // commit writes the value before the splash starts reading preferences.
        prefs.edit().putString("token", "stale-token").commit()
        launch(MainActivity::class.java)
        follow(LoginActivity::class.java)
        assertNull(prefs.getString("token", null))
        assert("GET /api/checksession" in StubBackend.requests)
    }

    @Test
    fun aFailedConfigFetchStillCallsBackWithFalse() {
        // With one required field missing, the callback gets false instead of never firing.
        StubBackend.config.remove("whatsapp")
        var answer: Boolean? = null
        Config.fetchRemoteConfig(app) { answer = it }
        waitFor("the config callback") { answer != null }
        assertEquals(false, answer)

        val splash = launch(MainActivity::class.java)
        follow(LoginActivity::class.java)
        assertEquals(splash.getString(R.string.splash_fallback_status), splash.text(R.id.tvLoading))
    }
}
